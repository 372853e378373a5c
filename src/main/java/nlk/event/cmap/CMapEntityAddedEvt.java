package nlk.event.cmap;

/**
 * An entity was added to the map.
 */
public class CMapEntityAddedEvt extends CMapEntityEvt {
}
