package a.b.a.a;

/**
 * Base callback interface.
 */
public interface ResultListener {
}
