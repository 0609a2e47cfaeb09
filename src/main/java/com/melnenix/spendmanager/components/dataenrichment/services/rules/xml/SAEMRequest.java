/*
 * Holds the object tree that SAEMRequestService fills from a SAEMRequest XML document: request
 * metadata plus a FeedBackChanges block that gathers Add, Rename, Move and Map rules into separate
 * lists. Fields have no annotations, so XStream matches child elements to field names as written,
 * and the capitalised names are the element names the XML must use. Each rule carries its source
 * and destination as lists of NodeObject, and Map rules add security filters and a drill point.
 * The rule list getters sort by CreateDate read as a number before returning.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Root of the parsed document; its two public fields at the bottom of the class are bound to the
 * SAEMMeta and FeedBackChanges elements.
 */
public class SAEMRequest {
    /**
     * Fields shared by all four rule kinds; renaming one changes which XML element fills it.
     */
    public abstract static class AbstractRule {
        String feedbackid;
        String parentfeedbackid;
        String Name;
        String CreateDate;
        ACUser ACUser;
        CubeMeta CubeMeta;
        double Weight;
        Source Source;
        Destination Destination;
        String BookMarkID;
        String BookMark;
        String Comments;
        Disposition Disposition;

        public void setFeedbackid(String feedbackid) {
            this.feedbackid = feedbackid;
        }

        public void setWeight(double weight) {
            Weight = weight;
        }

        public String getFeedbackid() {
            return feedbackid;
        }

        public String getName() {
            return Name;
        }

        public String getCreateDate() {
            return CreateDate;
        }

        public ACUser getACUser() {
            return ACUser;
        }

        public void setACUser(ACUser aCUser) {
            ACUser = aCUser;
        }

        public CubeMeta getCubeMeta() {
            return CubeMeta;
        }

        public double getWeight() {
            return Weight;
        }

        public Source getSource() {
            return Source;
        }

        public Destination getDestination() {
            return Destination;
        }

        public String getBookMarkID() {
            return BookMarkID;
        }

        public String getBookMark() {
            return BookMark;
        }

        public String getComments() {
            return Comments;
        }

        public Disposition getDisposition() {
            return Disposition;
        }

        public void setDestination(Destination destination) {
            Destination = destination;
        }

        public void setCreateDate(String createDate) {
            CreateDate = createDate;
        }

        public String getParentfeedbackid() {
            return parentfeedbackid;
        }

        public void setParentfeedbackid(String parentfeedbackid) {
            this.parentfeedbackid = parentfeedbackid;
        }
    }

    /**
     * AddRule, RenameRule and MoveRule add no fields; they exist so the Add, Rename and Move
     * aliases produce distinct types, and FeedBackChanges.add picks its list by that type.
     */
    public static class AddRule extends AbstractRule {

    }


    public static class RenameRule extends AbstractRule {

    }

    public static class MoveRule extends AbstractRule {

    }

    /**
     * Map rules carry the common fields plus a security filter set, a drill point and an
     * AffectedByRefresh flag kept as text.
     */
    public static class MapRule extends AbstractRule {
        String wId;
        SecurityFilters SecurityFilters;
        DrillPoint DrillPoint;
        String AffectedByRefresh;

        public void setDrillPoint(DrillPoint drillPoint) {
            DrillPoint = drillPoint;
        }

        public String getWId() {
            return wId;
        }

        public SecurityFilters getSecurityFilters() {
            return SecurityFilters;
        }

        public DrillPoint getDrillPoint() {
            return DrillPoint;
        }

        public String getAffectedByRefresh() {
            return AffectedByRefresh;
        }
    }

    /**
     * Request level metadata with the host, application version, requesting user, target cube and
     * creation date.
     */
    public static class SAEMMeta {
        String HostId;
        String AppVersionId;
        ACUser ACUser;
        CubeMeta CubeMeta;
        String CreateDate;

        public String getHostId() {
            return HostId;
        }

        public String getAppVersionId() {
            return AppVersionId;
        }

        public ACUser getACUser() {
            return ACUser;
        }

        public CubeMeta getCubeMeta() {
            return CubeMeta;
        }

        public String getCreateDate() {
            return CreateDate;
        }

        public void setCubeMeta(CubeMeta cubeMeta) {
            CubeMeta = cubeMeta;
        }
    }

    /**
     * Sorts rules into one list per kind; the add overload chosen at compile time decides which
     * list a rule joins.
     */
    public static class FeedBackChanges {

        /**
         * These initialisers may not run when XStream builds the object without calling a
         * constructor, so a list can be null when its element is absent; the getters check for
         * that.
         */
        List<AddRule> AddList = new ArrayList<AddRule>();
        List<RenameRule> RenameList = new ArrayList<RenameRule>();
        List<MoveRule> MoveList = new ArrayList<MoveRule>();
        List<MapRule> MapList = new ArrayList<MapRule>();

        public void add(AddRule Add) {
            AddList.add(Add);
        }

        public void add(RenameRule Rename) {
            RenameList.add(Rename);
        }

        public void add(MoveRule Move) {
            MoveList.add(Move);
        }

        public void add(MapRule Map) {
            MapList.add(Map);
        }

        /**
         * Each getter sorts its list in place by CreateDate and returns the stored list, not a
         * copy, so the caller sees and changes the same list.
         */
        public List<AddRule> getAddList() {
            if (AddList != null)
                Collections.sort(AddList, new RuleComparator());
            return AddList;
        }

        public List<RenameRule> getRenameList() {
            if (RenameList != null)
                Collections.sort(RenameList, new RuleComparator());
            return RenameList;
        }

        public List<MoveRule> getMoveList() {
            if (MoveList != null)
                Collections.sort(MoveList, new RuleComparator());
            return MoveList;
        }

        public List<MapRule> getMapList() {
            if (MapList != null)
                Collections.sort(MapList, new RuleComparator());
            return MapList;
        }
    }


    public static class ACUser {
        String UserName;
        String UserID;
        String Level;

        public String getUserName() {
            return UserName;
        }

        public String getUserID() {
            return UserID;
        }

        public String getLevel() {
            return Level;
        }

        public void setUserName(String userName) {
            UserName = userName;
        }
    }

    public static class CubeMeta {
        String CubeName;
        String CubeID;

        public String getCubeName() {
            return CubeName;
        }

        public String getCubeID() {
            return CubeID;
        }

        public void setCubeName(String cubeName) {
            CubeName = cubeName;
        }

        public void setCubeID(String cubeID) {
            CubeID = cubeID;
        }
    }

    /**
     * Wraps the SecurityFilter entries of a Map rule; each SecurityFilter is a list of nodes.
     */
    public static class SecurityFilters {
        List<SecurityFilter> securityFilters = new ArrayList<SecurityFilter>();

        public List<SecurityFilter> getSecurityFilters() {
            return securityFilters;
        }
    }

    public static class SecurityFilter {
        List<NodeObject> nodes = new ArrayList<NodeObject>();

        public List<NodeObject> getNodes() {
            return nodes;
        }
    }

    /**
     * One dimension member as named in the XML, with its table token, name, id, legacy id, level,
     * optional tree anchor, spend and type, all as text.
     */
    public static class NodeObject {
        String Dimension;
        String TableToken;
        String Name;
        String Id;
        String LegacyId;
        String Level;
        TreeAnchor TreeAnchor;
        String Spend;
        String type;

        public void setDimension(String dimension) {
            Dimension = dimension;
        }

        public void setTableToken(String tableToken) {
            TableToken = tableToken;
        }

        public void setName(String name) {
            Name = name;
        }

        public void setId(String id) {
            Id = id;
        }

        public void setLegacyId(String legacyId) {
            LegacyId = legacyId;
        }

        public void setLevel(String level) {
            Level = level;
        }

        public void setTreeAnchor(TreeAnchor treeAnchor) {
            TreeAnchor = treeAnchor;
        }

        public void setSpend(String spend) {
            Spend = spend;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDimension() {
            return Dimension;
        }

        public String getTableToken() {
            return TableToken;
        }

        public String getName() {
            return Name;
        }

        public String getId() {
            return Id;
        }

        public String getLegacyId() {
            return LegacyId;
        }

        public String getLevel() {
            return Level;
        }

        public TreeAnchor getTreeAnchor() {
            return TreeAnchor;
        }

        public String getSpend() {
            return Spend;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * The id comes from an XML attribute, and the VirtualNode children sit directly under the
     * TreeAnchor element with no wrapper.
     */
    public static class TreeAnchor {
        String id;
        /**
         * No initialiser, so this stays null when no VirtualNode children are parsed.
         */
        List<VirtualNode> virtualNodes;

        public String getId() {
            return id;
        }

        public List<VirtualNode> getVirtualNodes() {
            return virtualNodes;
        }
    }

    public static class VirtualNode {
        String name;
        String level;

        public String getName() {
            return name;
        }

        public String getLevel() {
            return level;
        }
    }

    /**
     * Node elements sit directly inside Source; two Node children give a nodes list of size two in
     * document order.
     */
    public static class Source {
        List<NodeObject> nodes = new ArrayList<NodeObject>();

        public void add(NodeObject node) {
            nodes.add(node);
        }

        public List<NodeObject> getNodes() {
            return nodes;
        }
    }

    public static class Destination {
        /**
         * Unlike Source this list has no initialiser, so it is null until setNodes is called or
         * the XML supplies Node children.
         */
        List<NodeObject> nodes;

        public void setNodes(List<NodeObject> nodes) {
            this.nodes = nodes;
        }

        public List<NodeObject> getNodes() {
            return nodes;
        }
    }

    public static class Disposition {
        String DispositionAction;
        ACUser ACUser;
        String DispositionDate;
        String DispositionComment;

        public String getDispositionAction() {
            return DispositionAction;
        }

        public ACUser getACUser() {
            return ACUser;
        }

        public String getDispositionDate() {
            return DispositionDate;
        }

        public String getDispositionComment() {
            return DispositionComment;
        }
    }

    /**
     * Holds the nodes of a Map rule's drill point, read from Node children placed directly under
     * DrillPoint.
     */
    public static class DrillPoint {
        List<NodeObject> nodes = new ArrayList<NodeObject>();

        public void setNodes(List<NodeObject> nodes) {
            this.nodes = nodes;
        }

        public List<NodeObject> getNodes() {
            return nodes;
        }
    }

    /**
     * Orders rules by CreateDate parsed as a long: "3" sorts before "20", which is the reverse of
     * text order, and a null or non-numeric date makes the sort throw NumberFormatException.
     */
    public static class RuleComparator implements Comparator<AbstractRule> {
        public int compare(AbstractRule o1, AbstractRule o2) {
            return (new Long(o1.getCreateDate())).compareTo(new Long(o2.getCreateDate()));
        }
    }

    public void setFeedBackChanges(FeedBackChanges feedBackChanges) {
        FeedBackChanges = feedBackChanges;
    }

    public SAEMMeta getSAEMMeta() {
        return SAEMMeta;
    }

    public FeedBackChanges getFeedBackChanges() {
        return FeedBackChanges;
    }

    /**
     * Bound to the SAEMMeta and FeedBackChanges child elements of the root.
     */
    public SAEMMeta SAEMMeta;
    public FeedBackChanges FeedBackChanges;

}
