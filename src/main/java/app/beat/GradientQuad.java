package app.beat;

/**
 * A quad with full support for gradients.
 */
public class GradientQuad extends a.c.a.o.u.l.a_2 {

  public final a.c.a.p.k topLeft = new a.c.a.p.k();
  public final a.c.a.p.k topRight = new a.c.a.p.k();
  public final a.c.a.p.k bottomLeft = new a.c.a.p.k();
  public final a.c.a.p.k bottomRight = new a.c.a.p.k();

  public GradientQuad() {
    Object defaultColor = a.c.a.o.b.e;
  }


  /**
   * Corners sit at plus and minus half the size around the origin. Example: 200 by 100 gives x of
   * ±100 and y of ±50.
   */
  public static GradientQuad create(float width, float height, a.c.a.o.t.m matrix, int blendFunction, int blendFunctionDest) {
    GradientQuad quad = new GradientQuad();
    quad.a(matrix);
    quad.h.b = blendFunction;
    quad.h.c = blendFunctionDest;
    float halfWidth = width * 0.5f;
    quad.topLeft.e = -halfWidth;
    quad.topRight.e = halfWidth;
    quad.bottomLeft.e = -halfWidth;
    quad.bottomRight.e = halfWidth;
    float halfHeight = height * 0.5f;
    quad.topLeft.f = halfHeight;
    quad.topRight.f = halfHeight;
    quad.bottomLeft.f = -halfHeight;
    quad.bottomRight.f = -halfHeight;
    quad.i = false;
    quad.a(1.0f, 1.0f, 1.0f, 1.0f);
    return quad;
  }


  public static GradientQuad createDefault(a.c.a.o.t.m matrix) {
    // Passes -1 for both blend factors, the same as create(matrix, false).
    return create(matrix.f, matrix.g, matrix, -1, -1);
  }


  // 770 / 771: GL_SRC_ALPHA / GL_ONE_MINUS_SRC_ALPHA
  public static GradientQuad create(a.c.a.o.t.m matrix, boolean enableBlending) {
    return create(matrix.f, matrix.g, matrix, enableBlending ? 770 : -1, enableBlending ? 771 : -1);
  }


  /**
   * Keeps the low 24 bits of the packed color and puts alpha * 255, truncated, in the top byte.
   * Example: alpha 0.5 gives 127.
   */
  public final float packColor(float color, float alpha) {
    int colorInt = Float.floatToRawIntBits(color);
    int colorIntR =
        (colorInt | (int) ((colorInt >>> 24) * 1.003937F) << 24) & 0xffffff
            | (int) (alpha * 255.0F) << 24;
    return d.b.p.l.d(colorIntR);
  }


  /**
   * Each vertex takes 6 floats: x, y and z at offsets 0 to 2, color at 3. Vertex order is
   * top-left, top-right, bottom-left, bottom-right.
   */
  @Override
  public void b() {
    a_4[0] = topLeft.e;
    a_4[1] = topLeft.f;
    a_4[2] = 0;
    a_4[6] = topRight.e;
    a_4[7] = topRight.f;
    a_4[8] = 0;
    a_4[12] = bottomLeft.e;
    a_4[13] = bottomLeft.f;
    a_4[14] = 0;
    a_4[18] = bottomRight.e;
    a_4[19] = bottomRight.f;
    a_4[20] = 0;
    i = false;
  }

  public void setColor(a.c.a.o.b color) {
    a(color.a_4, color.b, color.c, color.d_4);
  }

  /**
   * The colors follow the vertex order.
   */
  public void setColors(a.c.a.o.b color1, a.c.a.o.b color2, a.c.a.o.b color3, a.c.a.o.b color4) {
    a_4[3] = color1.b();
    a_4[9] = color2.b();
    a_4[15] = color3.b();
    a_4[21] = color4.b();
  }


  /**
   * Points run top-left, top-right, bottom-left, bottom-right.
   */
  public void setCorners
      (float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
    topLeft.e = x1;
    topLeft.f = y1;

    topRight.e = x2;
    topRight.f = y2;

    bottomLeft.e = x3;
    bottomLeft.f = y3;

    bottomRight.e = x4;
    bottomRight.f = y4;

    i = false;
  }

  /**
   * Sets both left vertices, giving a horizontal gradient together with setRightColor.
   */
  public void setLeftColor(a.c.a.o.b left) {
    float colorFloat = left.b();
    a_4[3] = colorFloat;
    a_4[15] = colorFloat;
  }

  public void setRightColor(a.c.a.o.b right) {
    float colorFloat = right.b();
    a_4[9] = colorFloat;
    a_4[21] = colorFloat;
  }


  public void render(a.c.a.p.l shader, float parentAlpha) {
    a.c.a.o.u.l.a_2.j.a(shader, parentAlpha);
    c.a(a.c.a.o.u.l.a_2.j);
    i = false;
  }
}
