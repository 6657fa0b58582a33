package com.pb.spectrum.hub.graph.audit;

/**
 * These constants are used as field values when writing audit messages.
 * In this way we can usefully query for field names which may be obtained from different platform
 * implentations. Please add new constants to this class.
 */
public class GraphAuditField {
    /**
     * MODULE, OBJECT_ID and OBJECT_TYPE are field names. The constants after each are values
     * written under them, such as MODULE_NAME under MODULE.
     */
    public static final String MODULE = "module";
    public static final String MODULE_NAME = "Data Hub";

    public static final String OBJECT_ID = "objectId";

    public static final String OBJECT_TYPE = "objectType";
    public static final String MODEL = "Model";
    public static final String ENTITY = "Entity";
    public static final String RELATIONSHIP = "Relationship";
    public static final String PROPERTY = "Property";
    public static final String METADATA = "Metadata";
    public static final String METADATA_TYPE = "MetadataType";
    public static final String PROPERTY_TYPE = "PropertyType";
    public static final String PROPERTY_INDEX_TYPE = "IndexType";
    public static final String PARENT = "Parent";
    public static final String PARENT_TYPE = "ParentType";

    //Audit actions -----------------------------------------

    //Model management actions
    public static final String BACKUP_MODEL = "Backup";
    public static final String RESTORE_MODEL = "Restore";
    
    //Schema changes
    public static final String SCHEMA_CHANGE = "SchemaChange";
    public static final String RENAME_EDGE_PROPERTY = "RenameRelationshipProperty";
    public static final String DELETE_EDGE_PROPERTY = "DeleteRelationshipProperty";
    public static final String RENAME_EDGE = "RenameRelationship";
    public static final String DELETE_EDGE = "DeleteRelationship";
    public static final String RENAME_NODE_PROPERTY = "RenameEntityProperty";
    public static final String DELETE_NODE_PROPERTY = "DeleteEntityProperty";
    public static final String RENAME_NODE_PROPERTY_INDEX = "RenameEntityPropertyIndex";
    public static final String DELETE_NODE_PROPERTY_INDEX = "DeleteEntityPropertyIndex";
    public static final String RENAME_NODE = "RenameEntity";
    public static final String DELETE_NODE = "DeleteEntity";

    //Processing
    public static final String BETWEENNESS = "Betweenness";
    public static final String EIGENVECTOR = "Influence";
    public static final String CLOSENESS = "Closeness";
    public static final String DEGREE = "Degree";

}
