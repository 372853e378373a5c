package nlk.presentation;

/**
 * The presentations (ordered views) made of a concept map, kept with the map.
 */
public class PresentationList {
}
