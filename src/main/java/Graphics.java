/**
 * Empty package-private class named Graphics with no fields or methods.
 */
class Graphics {
}
