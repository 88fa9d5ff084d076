/*
 * Single-method filter: accepts returns true for the positions to keep.
 */
package filter;

/**
 * Tells which item positions a wheel keeps on screen.
 */
public interface PositionFilter {
    boolean accepts(int position);
}
