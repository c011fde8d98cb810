/*
 * Extends libGDX's Decal so that each of the four corners has its own position and its own color.
 * The corner vectors hold local positions, and resetVertices copies them into the vertex array,
 * which has six floats per corner. The color setters write each corner's packed color slot
 * directly. Changing the corners or the rotation clears updated, so the Decal rebuilds its
 * vertices from these vectors.
 */
package app.beat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.NumberUtils;

/**
 * A quad with full support for gradients.
 */
public class GradientQuad extends Decal {

  /**
   * Local positions before rotation and translation, set through create or setCorners.
   */
  public final Vector2 topLeft = new Vector2();
  public final Vector2 topRight = new Vector2();
  public final Vector2 bottomLeft = new Vector2();
  public final Vector2 bottomRight = new Vector2();

  public GradientQuad() {
  }


  /**
   * Corners are centred on the origin, so width 100 and height 40 give corners at (±50, ±20). All
   * four colors start white.
   */
  public static GradientQuad create(float width, float height, TextureRegion region, int blendFunction, int blendFunctionDest) {
    GradientQuad quad = new GradientQuad();
    quad.setTextureRegion(region);
    quad.setBlending(blendFunction, blendFunctionDest);
    float halfWidth = width * 0.5f;
    quad.topLeft.x = -halfWidth;
    quad.topRight.x = halfWidth;
    quad.bottomLeft.x = -halfWidth;
    quad.bottomRight.x = halfWidth;
    float halfHeight = height * 0.5f;
    quad.topLeft.y = halfHeight;
    quad.topRight.y = halfHeight;
    quad.bottomLeft.y = -halfHeight;
    quad.bottomRight.y = -halfHeight;
    quad.updated = false;
    quad.setColor(1.0f, 1.0f, 1.0f, 1.0f);
    return quad;
  }


  public static GradientQuad createDefault(TextureRegion region) {
    // Passes -1 for both blend factors, the same as create(region, false).
    return create(region.getRegionWidth(), region.getRegionHeight(), region, -1, -1);
  }


  /**
   * -1 is libGDX's DecalMaterial value for no blending, and true selects standard source-alpha
   * blending.
   */
  public static GradientQuad create(TextureRegion region, boolean enableBlending) {
    return create(region.getRegionWidth(), region.getRegionHeight(), region, enableBlending ? GL20.GL_SRC_ALPHA : -1, enableBlending ? GL20.GL_ONE_MINUS_SRC_ALPHA : -1);
  }


  /**
   * The result keeps the low three bytes of the color's bits and puts alpha * 255, truncated, in
   * the top byte, so alpha 0.5 gives 127.
   */
  public final float packColor(float color, float alpha) {
    int colorInt = Float.floatToRawIntBits(color);
    int colorIntR =
        (colorInt | (int) ((colorInt >>> 24) * 1.003937F) << 24) & 0xffffff
            | (int) (alpha * 255.0F) << 24;
    return NumberUtils.intToFloatColor(colorIntR);
  }


  @Override
  public void resetVertices() {
    // Offsets 0, 6, 12 and 18 hold the x of each corner in the order top-left, top-right,
    // bottom-left, bottom-right, and each corner's z is forced to 0.
    vertices[0] = topLeft.x;
    vertices[1] = topLeft.y;
    vertices[2] = 0;
    vertices[6] = topRight.x;
    vertices[7] = topRight.y;
    vertices[8] = 0;
    vertices[12] = bottomLeft.x;
    vertices[13] = bottomLeft.y;
    vertices[14] = 0;
    vertices[18] = bottomRight.x;
    vertices[19] = bottomRight.y;
    vertices[20] = 0;
    updated = false;
  }

  public void setColor(Color color) {
    setColor(color.r, color.g, color.b, color.a);
  }

  public void setCornerColors(Color color1, Color color2, Color color3, Color color4) {
    // Offsets 3, 9, 15 and 21 are the color slots, in the same corner order as the positions;
    // these writes do not clear updated.
    vertices[3] = color1.toFloatBits();
    vertices[9] = color2.toFloatBits();
    vertices[15] = color3.toFloatBits();
    vertices[21] = color4.toFloatBits();
  }


  /**
   * The arguments go top-left, top-right, bottom-left, bottom-right, in local coordinates.
   */
  public void setCorners
      (float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
    topLeft.x = x1;
    topLeft.y = y1;

    topRight.x = x2;
    topRight.y = y2;

    bottomLeft.x = x3;
    bottomLeft.y = y3;

    bottomRight.x = x4;
    bottomRight.y = y4;

    updated = false;
  }

  /**
   * Slots 3 and 15 are the two left corners and setRightColor uses 9 and 21, so a left and right
   * pair gives a horizontal gradient.
   */
  public void setLeftColor(Color left) {
    float colorFloat = left.toFloatBits();
    vertices[3] = colorFloat;
    vertices[15] = colorFloat;
  }

  public void setRightColor(Color right) {
    float colorFloat = right.toFloatBits();
    vertices[9] = colorFloat;
    vertices[21] = colorFloat;
  }


  /** Turns the quad by degrees about the axis, on top of its current rotation. */
  public void rotate(Vector3 axis, float degrees) {
    rotator.set(axis, degrees);
    rotation.mul(rotator);
    updated = false;
  }
}
