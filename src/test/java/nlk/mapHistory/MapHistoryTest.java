/*
 * Tests cover MapHistory, which groups appended actions into steps by the event id they carry,
 * maps action indices to steps and back, and exports each action as one delimited text row. They
 * also check replacing the last action, clearing the history, and a serialized history that keeps
 * numbering steps after loading. One concept map with a single concept feeds the add events the
 * rows are built from.
 */
package nlk.mapHistory;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Vector;

import nlk.base.DrawingContext;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapCreationHelper;
import nlk.util.storableEvents.Action;

import org.junit.Test;

public class MapHistoryTest {
	private final GraphicalConceptMap _gcm = CMapCreationHelper.createCmap(new ResourceInfo(new ObjectId("I")),
			null, null, null, 400, 300, null, null, null, null, null);
	/**
	 * The comma in this label shows up as a period in the exported row, 'Sun. hot', while x, y, w
	 * and h export as 10, 20, 30 and 40.
	 */
	private final GraphicalNode _sun = CMapCreationHelper.addConcept(_gcm, new ObjectId("c1"), null, "Sun, hot",
			null, null, null, null, null, null, null, 10, 20, 30, 40, null, false, null, null);

	private CMapEvt added() {
		CMapEntityAddedEvt evt = new CMapEntityAddedEvt();
		evt._ge = _sun;
		// The event carries a component over a fresh DrawingContext along with the concept; the
		// row reads Add, Concept and c1 from this event.
		evt._cmapComp = new CMapComponent(new DrawingContext());
		return evt;
	}

	/** Four actions: two of event e1, one of no event, one of e2. */
	private MapHistory record() {
		MapHistory history = new MapHistory();
		history.appendAction(new Action("1", "ann", new ObjectId("e1")), added());
		history.appendAction(new Action("2", "ann", new ObjectId("e1")), new CMapEntityTextModifiedEvt());
		history.appendAction(new Action("3", "ann", null), null);
		history.appendAction(new Action("4", "bob", new ObjectId("e2")), added());
		return history;
	}

	@Test
	public void recordsActionsInStepsAndExportsThem() {
		MapHistory history = record();
		assertEquals(4, history.getActionCount());
		// Actions 1 and 2 share e1 and form step 0, action 3 with no event id is step 1, and
		// action 4 with e2 is step 2, so four actions make three steps.
		assertEquals(3, history.getStepCount());
		assertEquals(0, history.getStepNumberForActionIndex(1));
		assertEquals(2, history.getStepNumberForActionIndex(3));
		assertEquals(1, history.getLastActionIndexForStep(0));
		assertEquals("3", history.getActionAtIndex(2).getActionId());
		String row = history.getExportString(0);
		assertTrue(row, row.endsWith(",ann,0,e1,Add,Concept,c1,'Sun. hot' x:10 y:20 w:30 h:40"
				+ MapHistory.getExportRowDelimiter()));
		// Action 3 was appended with no event, so its row is empty.
		assertEquals("", history.getExportString(2));
		assertTrue(MapHistory.getExportHeaderRow().startsWith("datetime [dow mon dd hh:mm:ss:mils zzz yyyy],user id,"));

		Action undo = new Action("9", "ann", null);
		history.getLastAction().setUndoActions(new Vector(Collections.singletonList(undo)));
		Action replacement = new Action("5", "bob", new ObjectId("e2"));
		// The undo actions set on the replaced action move to its replacement, and the action
		// count stays at four.
		history.changeLastAction(replacement, added());
		assertSame(replacement, history.getLastAction());
		assertSame(undo, replacement.getUndoActions().firstElement());
		assertEquals(4, history.getExportStrings().size());

		history.appendAction(new Action("6", "ann", null), null);
		// Replacing the freshly appended action 6 gives index 4 an Add row, while action 3 at
		// index 2 still exports nothing.
		history.changeLastAction(new Action("7", "ann", null), added());
		assertEquals("", history.getExportString(2));
		assertTrue(history.getExportString(4).contains(",Add,Concept,c1,"));

		history.clear();
		// After clear, the next action starts the step count over at one.
		history.appendAction(new Action("8", "ann", null), null);
		assertEquals(1, history.getStepCount());
	}

	@Test
	public void survivesSaveAndLoad() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(record());
		// The round trip uses plain Java serialization through an in-memory byte buffer.
		MapHistory loaded = (MapHistory) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		assertEquals(4, loaded.getActionCount());
		assertEquals(2, loaded.getStepNumberForActionIndex(3));
		assertEquals("bob", loaded.getActionAtIndex(3).getClientUserName());
		assertTrue(loaded.getExportString(0).contains(",Add,Concept,c1,"));
		assertNotNull(loaded.getLastSavedRecordingDate());
		// A new action with no event id opens step 3 after loading, so step numbering continues
		// from the saved history.
		loaded.appendAction(new Action("5", "ann", null), null);
		assertEquals(3, loaded.getStepNumberForActionIndex(4));
		assertEquals(4, loaded.getStepCount());
	}
}
