package nlk.base;

/**
 * What a map view draws with. The concept-map editor that draws maps is not part of this
 * project, so entities are measured by their stored bounds and this context carries nothing.
 */
public class DrawingContext {
}
