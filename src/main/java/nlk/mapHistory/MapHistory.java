/*
 * Records a concept map's editing history as a list of Action objects. In parallel it keeps one
 * comma-separated export text per action, describing the map event behind that action.
 * appendAction and changeLastAction give each action a step number and build its export rows from
 * the accompanying module event. They keep the action list, the export list and a transient list
 * of step numbers aligned by index, and consecutive actions that share a non-null event id share a
 * step. The action and export lists live in the Resource hashtable under fixed keys, so
 * updateTransients must reload them and rebuild the step numbers before step queries mean
 * anything, while updateHashtable writes the recording date back.
 */
package nlk.mapHistory;

import core.event.ModuleEvt;
import core.util.SysUtils;

import java.awt.Rectangle;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import nlk.annotate.AnnotateGraphicalEntity;
import nlk.base.DrawingContext;
import nlk.base.ExtDate;
import nlk.base.ExtVector;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapBidirectionalValueChangedEvt;
import nlk.event.cmap.CMapBigNodeExpandedStateChangedEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityCtrlPtModifiedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEntityLocationModifiedEvt;
import nlk.event.cmap.CMapEntityStylesAddedEvt;
import nlk.event.cmap.CMapEntityStylesModifiedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifiedLayoutEvt;
import nlk.event.cmap.CMapNodeAddedToBigNodeEvt;
import nlk.event.cmap.CMapNodeRemovedFromBigNodeEvt;
import nlk.event.cmap.CMapNodesMergedEvt;
import nlk.event.cmap.CMapReplaceVisibleMapEvt;
import nlk.event.cmap.CMapReversedConnectionDirectionEvt;
import nlk.event.cmap.CMapVectorEvtInterface;
import nlk.event.cmap.CMapVectorOfEntitiesLocationModifiedEvt;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.CMapComponent;
import nlk.util.storableEvents.Action;
import nlk.util.storableEvents.EntityModifiedAction;

/**
 * Resource subclass whose stored state is the action list, the export-string list and the last
 * saved recording date; step numbers are derived from the actions and are not stored.
 */
public class MapHistory extends Resource
{
    /**
     * Both constructors pass the transient count to Resource, then create and register the two
     * lists if they are still null.
     */
    public MapHistory()
    {
        super(TRANSIENT_VARIABLE_COUNT);
        initialize();
    }

    public MapHistory(ObjectId id)
    {
        super(id, TRANSIENT_VARIABLE_COUNT);
        initialize();
    }

    /**
     * Appends one action and its export text under the _vActions lock. The step number is computed
     * before it is added to _actionStepNumbers, so getStepCount and getMaxStepNumber still see
     * only the earlier actions: with step list [0,0,1], a matching event id yields step 1 and a
     * new event id yields step 2.
     */
    public void appendAction(Action newAction, ModuleEvt moduleEvt)
    {
        synchronized (_vActions)
        {
            // Read before the append so the comparison is made with the action that was last
            // before this call.
            Action prevAction = null;
            if (_vActions.size() > 0)
                prevAction = (Action) _vActions.lastElement();

            _vActions.addElement(newAction); // always add all

            // Creating an empty list here, rather than leaving it null, stops getStepCount from
            // rebuilding it from _vActions, which already holds the new action.
            if (_actionStepNumbers == null)
                _actionStepNumbers = new Vector();

            Integer stepNumber = null;

            // Merge this step with last if the event IDs are not null and are the same
            if (prevAction != null
                    && (prevAction.getEventId() != null && prevAction.getEventId().equals(
                    newAction.getEventId())))
            {
                stepNumber = new Integer(getMaxStepNumber());
            }
            else
            {
                // A new step, one past the highest so far; for the very first action the count is
                // 0, so it gets step 0.
                stepNumber = new Integer(getStepCount());
            }
            // One entry per appended action keeps this list aligned by index with _vActions, which
            // getStepNumberForActionIndex and getLastActionIndexForStep rely on.
            _actionStepNumbers.add(stepNumber);

            // Added even when it is empty, because getExportString looks up export texts by the
            // same index as the actions.
            String exportString = getExportStringForActionEvent(newAction, moduleEvt, stepNumber);
            _vActionExportStrings.addElement(exportString);
            System.out.println("MapHistory::appendAction = " + exportString);
        }
    }

    /**
     * The index is an action index; one text may hold several rows, one per affected entity, each
     * ending in the row delimiter.
     */
    public String getExportString(int actionIndex)
    {
        return (String) _vActionExportStrings.elementAt(actionIndex);
    }

    /**
     * Returns the stored list itself, so changes made through it change this history.
     */
    public ExtVector getExportStrings()
    {
        return _vActionExportStrings;
    }

    /**
     * Describes a style for the export row by its name and type if either is set. Otherwise it
     * lists the properties whose key mentions the entity's kind. Only the first seven keys are
     * inspected, and when seven or more keys exist the result is just "style: Default".
     */
    private String styleToString(StyleSheet style, GraphicalEntity entity)
    {
        StringBuffer b = new StringBuffer();

        if (style.getName() != null)
        {
            b.append("style:");
            b.append(style.getName());
        }
        if (style.getType() != null && style.getType().length() > 0)
        {
            b.append(" type:");
            b.append(style.getType());

        }
        if (b.length() == 0)
        {
            // No name or type, we'll list the first style properties applicable to the style's entity
            String styleProps = "";
            int i = 0;
            String key = null;
            String val = null;
            // The counter rises only while keys remain, so it ends at the number of keys examined,
            // or at 8 when an eighth key exists. With 6 keys i ends at 6 and the matching
            // properties are listed; with 7 keys it ends at 7 and with 10 keys at 8, both giving
            // the default label.
            for (Enumeration keys = style.getAllKeys(); keys.hasMoreElements() && i++ < 7;)
            {
                key = (String) keys.nextElement();

                if (
                        (entity instanceof GraphicalConnection && key.indexOf("connection") != -1) ||
                                (entity instanceof GraphicalConcept && key.indexOf("concept") != -1) ||
                                (entity instanceof GraphicalLinkingPhrase && key.indexOf("linking") != -1) ||
                                (entity instanceof GraphicalConceptMap && key.indexOf("conceptmap") != -1)
                        )
                {
                    val = style.get(key).toString();
                    // Bitmap-valued properties longer than 10 characters are replaced by a
                    // placeholder so image data does not fill the export row.
                    if (key.endsWith("bitmap") && val.length() > 10)
                    {
                        val = "[image]";
                    }
                    styleProps += key + "=" + val + " ";
                }
            }
            if (i >= 7)
            {
                b.append("style: Default");
            }
            else
            {
                b.append(styleProps);
            }

        }

        return b.toString();

    }

    /**
     * Column titles of the export. Each row from getExportStringForActionEvent fills these eight
     * columns in this order, with entity type, id and description coming from
     * getEntityExportDetail.
     */
    public static String getExportHeaderRow()
    {
        StringBuilder s = new StringBuilder();
        s.append("datetime [dow mon dd hh:mm:ss:mils zzz yyyy]");
        s.append(",");
        s.append("user id");
        s.append(",");
        s.append("step number");
        s.append(",");
        s.append("event id");
        s.append(",");
        s.append("action type");
        s.append(",");
        s.append("entity type");
        s.append(",");
        s.append("entity id");
        s.append(",");
        s.append("entity desc");
        s.append(getExportRowDelimiter());
        return s.toString();
    }

    /**
     * Cache for getExportRowDelimiter; while it is null the next call recomputes it.
     */
    public static String _lineEnd = null;

    /**
     * Computes the delimiter once and then returns the cached value, so the header and every row
     * use the same line ending.
     */
    public static String getExportRowDelimiter()
    {
        if (_lineEnd != null)
            return _lineEnd;
        // Starts from the JVM line separator and overrides it for the two OS codes checked below.
        _lineEnd = System.getProperty("line.separator");
        // OS 4 uses "\r", OS 1 uses "\r\n"
        if (SysUtils.currentOS() == 4)
        {
            _lineEnd = "\r";
        }
        else if (SysUtils.currentOS() == 1)
        {
            _lineEnd = "\r\n";
        }

        return _lineEnd;
    }

    /**
     * Builds the export text for one action: a shared prefix of time, user, step and event id,
     * then one row per affected entity with the action type and entity detail. Returns an empty
     * string for a null event and for event classes not handled below, which are logged instead.
     */
    private String getExportStringForActionEvent(Action action, ModuleEvt moduleEvt,
                                                 Integer stepNumber)
    {
        StringBuffer s = new StringBuffer();
        // Insert the milliseconds after the seconds of the date text
        String d = new Date(action.getTime()).toString();
        // Date.toString gives "... hh:mm:ss zzz yyyy", so the position after the last colon plus
        // two digits falls just after the seconds, where the milliseconds are inserted. The
        // milliseconds are not zero-padded: 7 ms gives ":ss:7".
        int i = d.lastIndexOf(':') + 3;
        if (i > 0)
        {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(action.getTime());
            String val = String.valueOf(cal.get(Calendar.MILLISECOND));
            d = d.substring(0, i) + ':' + val + d.substring(i);
        }
        s.append(d);
        s.append(",");
        s.append(action.getClientUserName());
        s.append(",");
        s.append(stepNumber.toString());
        s.append(",");
        // The event id identifies the step group; the action id fills the column when there is no
        // event id.
        s.append(action.getEventId() != null ? action.getEventId().toString() : action.getActionId());
        s.append(",");

        // Saved prefix of the first four columns; each row below starts with it, and the buffer is
        // reused for the rows.
        String componentTxt = s.toString();

        String delim = getExportRowDelimiter();
        s = new StringBuffer();

        // Checked after the prefix is built, so a null event discards the prefix and the caller
        // stores an empty text.
        if (moduleEvt == null)
        {
            return "";
        }

        CMapComponent cmapComponent = null;
        DrawingContext dc = null;
        // The drawing context is needed only to report entity bounds; without a component or
        // context the entity details omit coordinates.
        if (moduleEvt instanceof CMapEvt)
        {
            cmapComponent = ((CMapEvt) moduleEvt)._cmapComp;
            if (cmapComponent != null)
                dc = cmapComponent.getDrawingContext();
        }

        // Add, delete and nested add/remove events may cover several entities; getEntities turns
        // each into a list, and each entity gets its own full row.
        if (moduleEvt instanceof CMapEntityAddedEvt)
        {
            Enumeration entities = getEntities((CMapEntityAddedEvt) moduleEvt).elements();
            String evtDesc = componentTxt + "Add,";
            while (entities.hasMoreElements())
            {
                s.append(evtDesc);
                s.append(getEntityExportDetail((GraphicalEntity) entities.nextElement(), dc));
                s.append(delim);
            }
        }
        else if (moduleEvt instanceof CMapEntityDeletedEvt)
        {
            Enumeration entities = getEntities((CMapEntityDeletedEvt) moduleEvt).elements();
            String evtDesc = componentTxt + "Delete,";
            while (entities.hasMoreElements())
            {
                s.append(evtDesc);
                s.append(getEntityExportDetail((GraphicalEntity) entities.nextElement(), dc));
                s.append(delim);
            }
        }
        else if (moduleEvt instanceof CMapVectorOfEntitiesLocationModifiedEvt)
        {
            // Only nodes in the moved set get a row; other entities in the vector are skipped, so
            // the text can be empty.
            Vector allEntities = ((CMapVectorOfEntitiesLocationModifiedEvt) moduleEvt)._vEntities;
            String evtDesc = componentTxt + "Move,";

            for (int j = 0; j < allEntities.size(); j++)
            {
                GraphicalEntity ge = (GraphicalEntity) allEntities.elementAt(j);
                if (ge instanceof GraphicalNode)
                {
                    s.append(evtDesc);
                    s.append(getEntityExportDetail(ge, dc));
                    s.append(delim);

                }
            }
        }

        else if (moduleEvt instanceof CMapEntityLocationModifiedEvt)
        {
            // Single-entity events write exactly one row.
            s.append(componentTxt + "Move,");
            s.append(getEntityExportDetail(((CMapEntityLocationModifiedEvt) moduleEvt)._ge, dc));
            s.append(delim);
        }
        else if (moduleEvt instanceof CMapEntityTextModifiedEvt)
        {
            s.append(componentTxt + "Modify Text,");
            s.append(getEntityExportDetail(((CMapEntityTextModifiedEvt) moduleEvt)._ge, dc));
            s.append(delim);
        }
        else if (moduleEvt instanceof CMapEntityStylesAddedEvt)
        {
            // Style rows append the style summary after the entity detail in the description
            // column, separated by a space.
            s.append(componentTxt + "Style,");
            GraphicalEntity ge = ((CMapEntityStylesAddedEvt) moduleEvt)._ge;
            s.append(getEntityExportDetail(ge, dc));
            s.append(" ");
            s.append(styleToString(((CMapEntityStylesAddedEvt) moduleEvt)._styles, ge));
            s.append(delim);
        }
        else if (moduleEvt instanceof CMapEntityStylesModifiedEvt)
        {
            s.append(componentTxt + "Style,");
            GraphicalEntity ge = ((CMapEntityStylesModifiedEvt) moduleEvt)._ge;
            s.append(getEntityExportDetail(ge, dc));
            s.append(" ");
            s.append(styleToString(((CMapEntityStylesModifiedEvt) moduleEvt)._styles, ge));
            s.append(delim);
        }
        else if (moduleEvt instanceof CMapNodeAddedToBigNodeEvt)
        {
            Enumeration entities = getEntities((CMapNodeAddedToBigNodeEvt) moduleEvt).elements();
            String evtDesc = componentTxt + "Nested Add,";
            while (entities.hasMoreElements())
            {
                s.append(evtDesc);
                s.append(getEntityExportDetail((GraphicalEntity) entities.nextElement(), dc));
                s.append(" into:");
                s.append(((CMapNodeAddedToBigNodeEvt) moduleEvt)._geBigNode.getId());
                s.append(delim);
            }
        }
        else if (moduleEvt instanceof CMapNodeRemovedFromBigNodeEvt)
        {
            Enumeration entities = getEntities((CMapNodeRemovedFromBigNodeEvt) moduleEvt)
                    .elements();
            String evtDesc = componentTxt + "Nested Remove,";
            while (entities.hasMoreElements())
            {
                s.append(evtDesc);
                s.append(getEntityExportDetail((GraphicalEntity) entities.nextElement(), dc));
                // The container id is appended only when the event names a container.
                if (((CMapNodeRemovedFromBigNodeEvt) moduleEvt)._geBigNode != null)
                {
                    s.append(" from:");
                    s
                            .append(((CMapNodeRemovedFromBigNodeEvt) moduleEvt)._geBigNode.getId());
                }
                s.append(delim);
            }
        }
        else if (moduleEvt instanceof CMapBigNodeExpandedStateChangedEvt)
        {
            s.append(componentTxt + "Nested Node Expand-Collapse,");
            GraphicalEntity ge = ((CMapBigNodeExpandedStateChangedEvt) moduleEvt)._ge;
            s.append(getEntityExportDetail(ge, dc));
            if (ge instanceof GraphicalConcept)
            {
                s.append(" ");
                s.append(((GraphicalConcept) ge).isExpanded());
            }
            s.append(delim);
        }
        else if (moduleEvt instanceof CMapEntityCtrlPtModifiedEvt)
        {
            String evtDesc = null;
            String desc = null;
            GraphicalEntity ge = ((CMapEntityCtrlPtModifiedEvt) moduleEvt)._ge;

            // Control point 4 on a node is reported as a resize; any other control point or entity
            // is reported as a connection-point change with the point number. Bounds are added
            // explicitly here, so the entity detail is built without a context to avoid writing
            // them twice.
            if (ge instanceof GraphicalNode
                    && ((CMapEntityCtrlPtModifiedEvt) moduleEvt)._ctrlPt == 4)
            {
                evtDesc = componentTxt + "Resize,";
                desc = " x:" + ge.getBounds(dc).x + " y:" + ge.getBounds(dc).y + " w: "
                        + ge.getBounds(dc).width + " h: " + ge.getBounds(dc).height;
            }
            else
            {
                evtDesc = componentTxt + "Modify Connection Point,";
                desc = "control point: " + ((CMapEntityCtrlPtModifiedEvt) moduleEvt)._ctrlPt;
                desc += " x:" + ge.getBounds(dc).x + " y:" + ge.getBounds(dc).y + " w: "
                        + ge.getBounds(dc).width + " h: " + ge.getBounds(dc).height;
            }

            s.append(evtDesc);
            s.append(getEntityExportDetail(ge, null));
            s.append(desc);
            s.append(delim);
        }
        else if (moduleEvt instanceof CMapNodesMergedEvt)
        {
            s.append(componentTxt + "Merge,");
            s.append(getEntityExportDetail(((CMapNodesMergedEvt) moduleEvt)._ge, dc));
            // Merged entries that are graphical entities are listed by id, other non-null entries
            // by their text, and null entries are skipped.
            Enumeration nodesMerged = ((CMapNodesMergedEvt) moduleEvt)._vNodesMerged.elements();
            s.append(" merged nodes:");
            while (nodesMerged.hasMoreElements())
            {
                Object obj = nodesMerged.nextElement();
                if (obj != null)
                {
                    if (obj instanceof GraphicalEntity)
                    {
                        s.append(" ");
                        s.append(((GraphicalEntity) obj).getId());
                    }
                    else
                    {
                        s.append(" ");
                        s.append(obj.toString());
                    }

                }
            }
            s.append(delim);
        }
        else if (moduleEvt instanceof CMapReplaceVisibleMapEvt)
        {
            // Replacing the visible map starts a recording. The row uses "Recording" as the entity
            // type, then the map id, then the map's resource name with commas and line breaks
            // neutralised.
            s.append(componentTxt);
            s.append("Start,Recording,");
            s.append(((CMapReplaceVisibleMapEvt) moduleEvt)._cmap.getId());
            s.append(",");
            s.append(cleanExportDelimiters(((CMapReplaceVisibleMapEvt) moduleEvt)._cmap.getResourceInfoRef().getResourceName()));
            s.append(delim);
        }
        else if (moduleEvt instanceof CMapModifiedLayoutEvt)
        {
            s.append(componentTxt);
            s.append("Autolayout,Cmap,");
            // For a whole-map layout the id of the underlying concept map is written; for any
            // other entity, that entity's own id. The row ends with an empty description column.
            if (((CMapModifiedLayoutEvt) moduleEvt)._ge instanceof GraphicalConceptMap)
                s.append(((GraphicalConceptMap) ((CMapModifiedLayoutEvt) moduleEvt)._ge).getConceptMapRef()
                        .getId());
            else
                s.append(((CMapModifiedLayoutEvt) moduleEvt)._ge.getId());
            s.append(",");
            s.append(delim);
        }
        else if (moduleEvt instanceof CMapBidirectionalValueChangedEvt)
        {
            String evtDesc = componentTxt + "Modify Bidirectional,";
            s.append(evtDesc);
            // The event's entity is cast to a connection; the bidirectional flag follows the
            // entity detail with no separator.
            GraphicalConnection ge = (GraphicalConnection) ((CMapBidirectionalValueChangedEvt) moduleEvt)._ge;
            s.append(getEntityExportDetail(ge, dc));
            s.append(ge.getConnectionRef().isBidirectional());
            s.append(delim);
        }
        else if (moduleEvt instanceof CMapReversedConnectionDirectionEvt)
        {
            String evtDesc = componentTxt + "Modify Direction,";
            s.append(evtDesc);
            s.append(getEntityExportDetail((GraphicalConnection) ((CMapReversedConnectionDirectionEvt) moduleEvt)._ge,
                    dc));
            s.append(delim);
        }

        else
        {
            System.out
                    .println("MapHistory::getExportStringForActionEvt:: event class not recognized "
                            + moduleEvt);
        }
        return s.toString();
    }

    /**
     * Returns the event's own entity list for events implementing CMapVectorEvtInterface;
     * otherwise it returns a new single-element list holding the event's entity.
     */
    public static Vector getEntities(CMapEntityEvt cmapEvtEntity)
    {
        Vector vEntities = null;
        if (cmapEvtEntity instanceof CMapVectorEvtInterface)
        {// Operates on entire collection of entities
            vEntities = ((CMapVectorEvtInterface) cmapEvtEntity).getEntities();
        }
        else
        {
            vEntities = new Vector();
            vEntities.add(cmapEvtEntity._ge);
        }
        return vEntities;

    }

    /**
     * Makes free text fit one CSV column. Runs of whitespace become one space, the ends are
     * trimmed, commas become periods and the result is single-quoted, so " a,\n b " becomes "'a.
     * b'".
     */
    private String cleanExportDelimiters(String desc)
    {

        // Replace all white space (includes carriage returns) with a single space.
        desc = desc.replaceAll("\\s+", " ");
        desc = desc.trim();
        // Replace all commas
        desc = desc.replace(',', '.');

        desc = "'" + desc + "'";
        return desc;
    }

    /**
     * Formats the entity type, id and description columns for a graphical entity. Nodes,
     * annotations and maps add their bounds when a drawing context is given, while resource groups
     * and links name the node they sit on. Unknown types yield an empty string and a log line.
     */
    private String getEntityExportDetail(GraphicalEntity entity, DrawingContext dc)
    {
        StringBuffer s = new StringBuffer();

        if (entity instanceof GraphicalConcept)
        {
            s.append("Concept,");
            s.append(entity.getId());
            s.append(",");
            s.append(cleanExportDelimiters(((GraphicalConcept) entity).getNodeLabel()));

            if (dc != null)
            {
                Rectangle r = entity.getBounds(dc);
                s.append(" x:" + r.x + " y:" + r.y + " w:" + r.width + " h:" + r.height);
            }
        }
        else if (entity instanceof GraphicalLinkingPhrase)
        {
            s.append("Linking Phrase,");
            s.append(entity.getId());
            s.append(",");
            s.append(cleanExportDelimiters(((GraphicalLinkingPhrase) entity).getNodeLabel()));

            if (dc != null)
            {
                Rectangle r = entity.getBounds(dc);
                s.append(" x:" + r.x + " y:" + r.y + " w:" + r.width + " h:" + r.height);
            }
        }
        else if (entity instanceof GraphicalConnection)
        {
            s.append("Connection,");
            s.append(entity.getId());
            s.append(",");
            s.append("from:");
            // Connections are described by the ids of their two end nodes rather than by a label.
            s.append(((GraphicalConnection) entity).getFirstGraphicalNodeRef().getId());
            s.append(" to:");
            s.append(((GraphicalConnection) entity).getSecondGraphicalNodeRef().getId());

            if (dc != null)
            {
                Rectangle r = entity.getBounds(dc);
                s.append(" x:" + r.x + " y:" + r.y + " w:" + r.width + " h:" + r.height);
            }
        }
        else if (entity instanceof GraphicalResourceGroup)
        {
            s.append("Resource Group,");
            s.append(entity.getId());
            s.append(",");
            s.append(((GraphicalResourceGroup) entity).getIconName());
            s.append(" on node:");
            s.append(((GraphicalResourceGroup) entity).getGraphicalNodeRef().getId());
        }
        else if (entity instanceof GraphicalResourceLink)
        {
            s.append("Resource Link,");
            s.append(entity.getId());
            s.append(",");
            // Resource link names may contain commas.
            s.append(cleanExportDelimiters(((GraphicalResourceLink) entity).getResourceLinkRef()
                    .getResourceName()));
            s.append(" on node:");
            s.append(((GraphicalResourceLink) entity).getGraphicalResourceGroupRef()
                    .getGraphicalNodeRef().getId());
        }
        else if (entity instanceof AnnotateGraphicalEntity)
        {
            s.append("Annotation,");
            s.append(entity.getId());
            s.append(",");
            s.append(cleanExportDelimiters(((AnnotateGraphicalEntity) entity)
                    .getEntityRef().getAnnotationText()));
            if (dc != null)
            {
                Rectangle r = entity.getBounds(dc);
                s.append(" x:" + r.x + " y:" + r.y + " w:" + r.width + " h:" + r.height);
            }
        }
        else if (entity instanceof GraphicalConceptMap)
        {

            s.append("Cmap,");
            s.append(entity.getId());
            s.append(",");
            if (dc != null)
            {
                Rectangle r = entity.getBounds(dc);
                s.append(" x:" + r.x + " y:" + r.y + " w:" + r.width + " h:" + r.height);
            }
        }
        else
        {
            System.out
                    .println("MapHistory::::entity type not recognized in getEntityExportDetail() "
                            + entity);
        }
        return s.toString();
    }

    /**
     * Returns null for an index out of range or an empty slot.
     */
    public Action getActionAtIndex(int actionIndex)
    {
        if (_vActions == null || actionIndex < 0 || actionIndex >= _vActions.size())
            return null;

        Action action = (Action) _vActions.elementAt(actionIndex);

        if (action == null)
            return null;

        if (action instanceof EntityModifiedAction)
        {
            String actionID = action.getActionId();
            // Actions 103 and 104 are not grouped with other actions by event id
            if (actionID.equalsIgnoreCase("104") || actionID.equalsIgnoreCase("103"))
            {
                // This changes the stored action itself, so the cleared event id persists.
                // recalculateActionStepNumbers reads actions through this method, so these actions
                // each start their own step when steps are rebuilt, while appendAction compares
                // event ids directly.
                action.setEventId(null);
            }
        }
        return action;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ExtVector getAllActions()
    {
        return _vActions;
    }

    public Action getLastAction()
    {
        if (_vActions.size() > 0)
            return (Action) _vActions.lastElement();
        else
            return null;
    }

    /**
     * Empties both lists and forgets the recording date. Setting the step list to null makes the
     * next getStepCount rebuild it from the emptied actions.
     */
    public void clear()
    {
        if (_vActions == null)
            return; // not initialized yet
        _vActions.clearModified();
        _vActionExportStrings.clearModified();
        _lastSavedRecordingDate = null;
        _actionStepNumbers = null;
    }

    /**
     * Replaces the most recent action and its export text under the same lock as appendAction. The
     * step list is left unchanged, so the new action keeps the last step number. The list must not
     * be empty, since lastElement throws on an empty Vector.
     */
    public void changeLastAction(Action newAction, ModuleEvt moduleEvt)
    {
        synchronized (_vActions)
        {
            Action lastAction = (Action) _vActions.lastElement();

            // The replaced action's undo actions, when present, are moved onto the new action,
            // overriding any it had.
            if (lastAction.getUndoActions() != null)
                newAction.setUndoActions(lastAction.getUndoActions());
            _vActions.removeElement(_vActions.lastElement());
            _vActions.addElement(newAction);

            // The export text is rebuilt for the new action using the highest current step number.
            _vActionExportStrings.removeElementAt(_vActionExportStrings.size() - 1);
            String exportString = getExportStringForActionEvent(newAction, moduleEvt,
                                                                         new Integer(getMaxStepNumber()));
            _vActionExportStrings.addElement(exportString);
        }
    }

    /**
     * Reloads the fields from the hashtable after a read. The actions must be loaded before the
     * step numbers are rebuilt, because the rebuild walks _vActions.
     */
    @Override
    public void updateTransients() throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
    {
        super.updateTransients();

        _vActions = (ExtVector) get("_mapHistory");
        _vActionExportStrings = (ExtVector) get("_mapHistoryExport");
        _lastSavedRecordingDate = (ExtDate) get("_lastSavedRecordingDate");
        _actionStepNumbers = recalculateActionStepNumbers(); // the transient step list of the loaded actions

    }

    /**
     * When _hasUnrecordedChanges is set, the existing date is kept, or 0 is stored when none
     * exists; otherwise a new date ahead of now is stored. Only the hashtable value changes; the
     * field picks it up after the next updateTransients.
     */
    @Override
    public void updateHashtable()
    {
        super.updateHashtable();
        if (_hasUnrecordedChanges)
        {
            put("_lastSavedRecordingDate", _lastSavedRecordingDate == null ? new ExtDate(
                    0L) : _lastSavedRecordingDate);
        }
        else
        {
            long now = System.currentTimeMillis() + 10000L; // newly saved adds 10 seconds to the save time
            put("_lastSavedRecordingDate", new ExtDate(now));
        }
    }

    /**
     * Zero before the action list exists.
     */
    public int getActionCount()
    {
        return _vActions == null ? 0 : _vActions.size();
    }

    /**
     * Highest step number in use, or 0 when there are no steps: step list [0,0,1] gives a count of
     * 2 and a maximum of 1.
     */
    public int getMaxStepNumber()
    {
        int step = getStepCount();
        if (step > 0)
            step -= 1;
        return step;
    }

    /**
     * One more than the last recorded step number, which relies on step numbers never decreasing;
     * rebuilds the list first if it is null.
     */
    public int getStepCount()
    {
        int steps = 0;

        if (_actionStepNumbers == null)
        {
            _actionStepNumbers = recalculateActionStepNumbers();
        }
        if (_actionStepNumbers.size() > 0)
        {
            steps = ((Integer) _actionStepNumbers.lastElement()).intValue() + 1;
        }
        return steps;
    }

    /**
     * Creates each list only when it is missing and registers it under the key updateTransients
     * reads, so a loaded history keeps its loaded lists.
     */
    protected void initialize()
    {
        if (_vActions == null)
        {
            _vActions = new ExtVector();
            put("_mapHistory", _vActions);
        }
        if (_vActionExportStrings == null)
        {
            _vActionExportStrings = new ExtVector();
            put("_mapHistoryExport", _vActionExportStrings);
        }
    }

    /**
     * Rebuilds one step number per action; a new step starts when the event id is null or differs
     * from the previous action's. Event ids A, A, none, B give steps 0, 0, 1, 2.
     */
    private Vector recalculateActionStepNumbers()
    {
        Vector actionStepNumbs = new Vector();
        ObjectId lastEventId = null;
        int step = 0;

        for (int i = 0; i < getActionCount(); i++)
        {
            Action action = null;
            ObjectId currentEventId = null;

            action = getActionAtIndex(i);
            currentEventId = action.getEventId();
            if (currentEventId == null || !currentEventId.equals(lastEventId))
            {
                // start a new step
                step++;
            }
            // step counts the steps started so far, so the zero-based number is one less.
            actionStepNumbs.add(i, new Integer(step - 1));

            lastEventId = currentEventId;
        }

        return actionStepNumbs;
    }

    /**
     * Returns 0 when there are no step numbers; otherwise the index must be a valid action index
     * or Vector throws.
     */
    public int getStepNumberForActionIndex(int actionIndex)
    {
        if (_actionStepNumbers.size() == 0)
        {
            return 0;
        }
        return ((Integer) _actionStepNumbers.elementAt(actionIndex)).intValue();
    }

    /**
     * Returns the last action in the given step, or -1 when no action has that step; Integer
     * equality makes the search compare by value.
     */
    public int getLastActionIndexForStep(int stepNumb)
    {
        // this could get expensive if _vActions has a very large number of elements.
        Integer stepNumbObj = new Integer(stepNumb);
        return _actionStepNumbers.lastIndexOf(stepNumbObj);
    }

    /**
     * The date as loaded by updateTransients, or null; updateHashtable does not update this field.
     */
    public ExtDate getLastSavedRecordingDate()
    {
        return _lastSavedRecordingDate;
    }

    /**
     * Never put into the hashtable: one Integer per entry in _vActions, rebuilt on load and
     * whenever it is null.
     */
    private transient Vector _actionStepNumbers = null;
    /**
     * Read only by updateHashtable, where it decides whether a save keeps the previous recording
     * date or stamps a new one.
     */
    public transient boolean _hasUnrecordedChanges = true;
    /**
     * Stored under "_mapHistory".
     */
    private transient ExtVector _vActions;
    /**
     * Stored under "_mapHistoryExport", one text per action at the same index.
     */
    private transient ExtVector _vActionExportStrings;
    private transient ExtDate _lastSavedRecordingDate = null;

    private static final int TRANSIENT_VARIABLE_COUNT = 3;
    private static final long serialVersionUID = -1559541282501107571L;
}
