package nlk.event.cmap;

/**
 * A connection was turned round.
 */
public class CMapReversedConnectionDirectionEvt extends CMapEntityEvt {
}
