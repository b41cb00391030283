/*
 * A persisted card template entity holding size, a layout blueprint, background color, per-side
 * borders, margins and padding, an image and a metadata group, stored through an ORMLite DAO. Rows
 * read from the database come through the no-argument constructor, while new templates come from a
 * parsed descriptor and get a fresh index. The updateWith method later merges descriptor values
 * under the write lock, records each change, marks the entity unsaved and signals listeners after
 * unlocking. Distilled layouts are cached per card matrix and orientation, and the static DAO,
 * index counter and DATABASE_LOCK are shared by every instance.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import android.util.DisplayMetrics;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cynovia.sitibv.dpp.russianews.browseview.utils.CardTemplateDistiller;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.enums.Orientation;
import com.cynovia.sitibv.dpp.russianews.model.vo.CardTemplateDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.CardTemplateDescriptor.Border;
import com.cynovia.sitibv.dpp.russianews.model.vo.CardTemplateDescriptor.MetadataGroup;
import com.cynovia.sitibv.dpp.russianews.model.vo.CardTemplateDescriptor.TemplateImage;
import com.cynovia.sitibv.dpp.russianews.model.vo.EntityDescriptor;
import com.cynovia.sitibv.dpp.russianews.persistence.ModelObjectCache;
import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;
import com.cynovia.sitibv.dpp.russianews.persistence.Persistent;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParserException;
import com.cynovia.sitibv.dpp.russianews.utils.ModificationKey;
import com.cynovia.sitibv.dpp.russianews.utils.PrimitiveUtils;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class CardTemplate extends Entity<CardTemplate> implements Persistent {
    
   
    //=========================================================================
    // ENUMS and GROUPS
    //=========================================================================
    public enum Layout { LEFT, RIGHT, TOP, BOTTOM }

    public enum CardBlueprint { 
        IMAGE_ON_TOP, IMAGE_ON_LEFT, IMAGE_ON_RIGHT, FULL_IMAGE, METADATA_ONLY;
        
        /**
         * Maps a layout string to a blueprint, so "image-left" gives IMAGE_ON_LEFT. An unknown
         * string is logged and returns null, and a null argument throws NullPointerException at
         * the first equals call.
         */
        public static CardBlueprint parse(String layout) {
            CardBlueprint blueprint = null;
            
            if (layout.equals("no-image")) { blueprint = METADATA_ONLY; }
            else if (layout.equals("full-image")) { blueprint = FULL_IMAGE; }
            else if (layout.equals("image-top")) { blueprint = IMAGE_ON_TOP; }
            else if (layout.equals("image-left")) { blueprint = IMAGE_ON_LEFT; }
            else if (layout.equals("image-right")) { blueprint = IMAGE_ON_RIGHT; }
            else { DpsLog.e(DpsLogCategory.PARSING, "Invalid Card Template Layout Specified: " + layout); }
            
            return blueprint;
        }}

    public enum TextAlignment { 
        LEFT, CENTER, RIGHT;   
        
        /**
         * Recognizes only the lowercase strings "left", "center" and "right". Anything else is
         * logged and returns null.
         */
        public static TextAlignment parse(String align) {
            TextAlignment alignment = null;
            if (align.equals("left")) { alignment = LEFT; }
            else if (align.equals("center")) { alignment = CENTER; }
            else if (align.equals("right")) { alignment = RIGHT; }
            else { DpsLog.e(DpsLogCategory.PARSING, "Invalid Card Template Text Alignment: " + align); }
            
            return alignment;
        }
    }
    
    public enum GroupAlignment { 
        TOP, CENTER, BOTTOM;
        
        public static GroupAlignment parse(String align) {
            GroupAlignment alignment = null;
            // The string "middle", not "center", maps to CENTER here, and an unknown value is
            // logged and returns null.
            if (align.equals("top")) { alignment = TOP; }
            else if (align.equals("middle")) { alignment = CENTER; }
            else if (align.equals("bottom")) { alignment = BOTTOM; }
            else { DpsLog.e(DpsLogCategory.PARSING, "Invalid Card Template Metadata Alignment: " + align); }
            
            return alignment;
        }
    }





    //=========================================================================
    // DATA MEMBERS
    //=========================================================================
    @Inject static PersistenceManager _persistenceManager;
    /**
     * Created on the first getDao call and reused afterwards by every instance.
     */
    static Dao<CardTemplate,String> _dao = null;
    /**
     * -1 means the row count has not been read yet; getNextIndex replaces it with the count.
     */
    private static int _count = -1;
    

    /**
     * Returned from getDatabaseLock so the Entity base class and getNextIndex lock on the same
     * object for CardTemplate database work.
     */
    public static final Object DATABASE_LOCK = new Object();
    
    @Inject EntityDeliveryServiceParser _entityParser;

    /**
     * Only the descriptor constructor sets this to true; instances built with the no-argument
     * constructor keep false.
     */
    private AtomicBoolean _hasLoadedPublication = new AtomicBoolean(false);
    
    /**
     * Not a database column, so each instance starts with an empty cache. Keys are
     * matrix.hashCode() + "_" + orientation, so a matrix hashing to 42 gives "42_" followed by the
     * orientation's string form.
     */
    private Map<String,DistilledCardTemplate> _distilledCache;
    
    /**
     * Values come from getNextIndex, and the column is declared unique.
     */
    @DatabaseField(columnName = "index",unique = true) private int _index;
    @DatabaseField(columnName = "width") private int _width;
    @DatabaseField(columnName = "height") private int _height;
    @DatabaseField(columnName = "cardBlueprint") private CardBlueprint _blueprint;
    @DatabaseField(columnName = "backgroundColor") private int _backgroundColor;
    
    /**
     * The map is stored as one serialized blob, with at most one entry per Layout side; the margin
     * and padding maps below are stored the same way.
     */
    @DatabaseField(columnName = "borders", dataType = DataType.SERIALIZABLE)
    private HashMap<Layout, Border> _borders;
    
    @DatabaseField(columnName = "margins", dataType = DataType.SERIALIZABLE)
    private HashMap<Layout, String> _margins;
    
    @DatabaseField(columnName = "padding", dataType = DataType.SERIALIZABLE)
    private HashMap<Layout, String> _padding;
    
    @DatabaseField(columnName = "image", dataType = DataType.SERIALIZABLE)
    private TemplateImage _image;
    
    @DatabaseField(columnName = "metadataGroup", dataType = DataType.SERIALIZABLE)
    private MetadataGroup _metadataGroup;





    //=========================================================================
    // STATIC METHODS
    //=========================================================================
    public static Dao<CardTemplate,String> getDao() throws SQLException {
        // The static _persistenceManager must already be injected, or this call throws
        // NullPointerException.
        if (_dao == null) { 
            _dao = _persistenceManager.createDao(CardTemplate.class, "CardTemplate");
        }
        return _dao ;}



    /**
     * The method is synchronized on the class, so concurrent callers never get the same number.
     * The first call seeds the counter from the row count and returns it before incrementing. With
     * 5 stored rows, the first call returns 5 and the next returns 6.
     */
    public static synchronized int getNextIndex() throws SQLException {
        if (_count == -1) { synchronized (CardTemplate.DATABASE_LOCK) {
            _count = (int)getDao().countOf();
        }}
        return _count++;
    }








    //=========================================================================
    // CONSTRUCTION
    //=========================================================================

    public CardTemplate() {
        // Marked as already persisted; the descriptor constructor does not set this flag.
        _distilledCache = new HashMap<String,DistilledCardTemplate>();
        _persisted.set(true);

    }
    
    public CardTemplate(CardTemplateDescriptor desc){
        super(desc);
        _distilledCache = new HashMap<String,DistilledCardTemplate>();
        
        try {
            // If counting fails, the error is only logged and _index keeps its default of 0.
            _index = getNextIndex();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to generate new unique CardTemplate index");
        }
        
        // Boxed numeric values go through safeAssign, while the maps and objects below are stored
        // by reference, so the descriptor shares them with this template.
        _width = PrimitiveUtils.safeAssign(desc.width);
        _height = PrimitiveUtils.safeAssign(desc.height);
        _blueprint = desc.blueprint;
        _backgroundColor = PrimitiveUtils.safeAssign(desc.backgroundColor);
        
        _borders = desc.borders;
        _margins = desc.margins;
        _padding = desc.padding;
        _image = desc.image;
        _metadataGroup = desc.metadataGroup;
        
        // A failure to get an index above does not stop this flag from being set.
        _hasLoadedPublication.set(true);
    }

    @Override
    public void postConstruct() {
        // The base work runs before the entity is put into the DAO's object cache.
        super.postConstruct();

        // Manually add this item to the object cache without signaling.
        try {
            ((ModelObjectCache)getDao().getObjectCache()).silentPut(CardTemplate.class, getId(), this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a CardTemplate to the ModelObjectCache");
        }
    }


    
    
    
    /*==========================================================================
     * Base class overrides
     *=========================================================================*/
    @Override public String getType()  { return "CardTemplate"; }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        // Needs _entityParser to have been injected first, or this throws NullPointerException.
        return _entityParser.parseCardTemplate(json);
    }

    @Override
    public List<PropertyChange<CardTemplate>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
        // The instanceof test also rejects a null descriptor.
        if (!(desc instanceof CardTemplateDescriptor)) {
            throw new IllegalArgumentException("You must provide a CardTemplateDescriptor to update a CardTemplate");
        }

        final CardTemplateDescriptor ctd = (CardTemplateDescriptor)desc;
        
        // The lock is taken before the base update, so base and subclass fields change together
        // under one write lock.
        this._writeLock.lock();
        List<PropertyChange<CardTemplate>> changeList = null;
        try {
            // Passing true stops the base call from signalling on its own, and this method adds
            // its changes to the returned list and dispatches the combined list once in the
            // finally block.
            changeList = super.updateWith(key, caller, desc, true);
            // Scalar fields are recorded only when present and different. For example, a stored
            // width of 300 with a descriptor width of 300 adds nothing, while 320 records 300 to
            // 320.
            if (ctd.width != null && !ctd.width.equals(_width)) {
                changeList.add(new PropertyChange<CardTemplate>(this, "width", _width, ctd.width, caller));
                _width = ctd.width;
            }
            
            if (ctd.height != null && !ctd.height.equals(_height)) {
                changeList.add(new PropertyChange<CardTemplate>(this, "height", _height, ctd.height, caller));
                _height = ctd.height;
            }
            
            if (ctd.blueprint != null && !ctd.blueprint.equals(_blueprint)) {
                changeList.add(new PropertyChange<CardTemplate>(this, "cardBlueprint", _blueprint, ctd.blueprint, caller));
                _blueprint = ctd.blueprint;
            }
            
            if (ctd.backgroundColor != null && !ctd.backgroundColor.equals(_backgroundColor)) {
                changeList.add(new PropertyChange<CardTemplate>(this, "backgroundColor", _backgroundColor, ctd.backgroundColor, caller));
                _backgroundColor = ctd.backgroundColor;
            }
            
            // Map and object fields are recorded whenever the descriptor carries them, even if
            // they equal the current value.
            if (ctd.borders != null) {
                changeList.add(new PropertyChange<CardTemplate>(this, "borders", _borders, ctd.borders, caller));
                _borders = ctd.borders;
            }
            
            if (ctd.margins != null) {
                changeList.add(new PropertyChange<CardTemplate>(this, "margins", _margins, ctd.margins, caller));
                _margins = ctd.margins;
            }
            
            if (ctd.padding != null) {
                changeList.add(new PropertyChange<CardTemplate>(this, "padding", _padding, ctd.padding, caller));
                _padding = ctd.padding;
            }

            if (ctd.image != null) {
                changeList.add(new PropertyChange<CardTemplate>(this, "image", _image, ctd.image, caller));
                _image = ctd.image;
            }
            
            if (ctd.metadataGroup != null) {
                changeList.add(new PropertyChange<CardTemplate>(this, "metadataGroup", _metadataGroup, ctd.metadataGroup, caller));
                _metadataGroup = ctd.metadataGroup;
            }
            
            // Any recorded change, including those from the base class, marks the entity as
            // needing to be saved.
            if (!changeList.isEmpty()) {
                _persisted.set(false);
            }
            
        } finally { 
            // Unlocking before dispatch means listeners run without the write lock held. Dispatch
            // is skipped when the list is null because the base update threw, when it is empty, or
            // when the caller suppressed it.
            _writeLock.unlock();
            if (changeList != null && !changeList.isEmpty() && !suppressChangeSignal) {
                _changedSignal.dispatch(changeList);
            }
        }
        
        return changeList;
    }
    
    public int getIndex() { return _index; }
    
    public int getWidth() { return _width; }
    
    public int getHeight() { return _height; }
    
    /**
     * Returns null for a side that has no entry in the map.
     */
    public String getMargin(Layout margin) { return _margins.get(margin); }
    
    public String getPadding(Layout padding) { return _padding.get(padding); }
    
    public CardBlueprint getBlueprint() { return _blueprint; }
    
    public int getBackgroundColor() { return _backgroundColor; }
    
    public Border getBorder(Layout border) { return _borders.get(border); }
    
    public TemplateImage getImage() { return _image; }
    
    public MetadataGroup getMetadataGroup() { return _metadataGroup; }
    
    /**
     * Gives the Entity base class the shared static DAO, so all instances use one DAO.
     */
    @Override protected Dao<CardTemplate,String> getInternalDao() throws SQLException { return getDao(); }

    @Override protected Object getDatabaseLock() { return DATABASE_LOCK; }
    
    
    
    
    /**
     * Builds the same key as distill, so a matrix with the same hashCode and orientation finds the
     * earlier result.
     */
    public boolean hasDistilled(CardMatrix matrix, Orientation orientation) {
        return _distilledCache.containsKey(matrix.hashCode() + "_" + orientation);
    }
    
    public DistilledCardTemplate getDistilled(CardMatrix matrix, Orientation orientation) {
        return _distilledCache.get(matrix.hashCode() + "_" + orientation); 
    }
    
    public void distill(DistilledCardTemplate distilled, int cellWidth, int cellHeight, int margin, int gutter, int numColumns, 
            DisplayMetrics displayMetrics, CardMatrix matrix, Orientation orientation) {


        // A shell template is only logged, so nothing is cached and hasDistilled stays false for
        // this key.
        if (isShell()) {
            DpsLog.e(DpsLogCategory.BROWSE_VIEW, getName() + " [" + getId() + "] Attempting to distill shell template!");
        } else {
            // The distiller fills the object passed in. The matrix and orientation are used only
            // for the cache key, and a later call with the same key replaces the earlier entry.
            CardTemplateDistiller.distill(distilled, this, cellWidth, cellHeight, margin, gutter, numColumns, 
                                          displayMetrics);
            
            _distilledCache.put(matrix.hashCode() + "_" + orientation, distilled);
        }
    }
}
