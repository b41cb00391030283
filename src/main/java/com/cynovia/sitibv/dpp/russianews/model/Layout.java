/*
 * A persistent layout entity stored through an ORMLite DAO that holds grid settings (cells per
 * row, margins, gutter, cell aspect ratio, background) and its joins to card templates. It is
 * built either empty, for database loading and injection, or from a LayoutDescriptor.
 * postConstruct then registers it in the shared object cache and, for descriptor-built instances
 * not yet persisted, creates template joins and persists them on the executor. updateWith merges a
 * descriptor under the write lock and dispatches the collected PropertyChange records after
 * unlocking. Templates of database-loaded layouts are fetched lazily by getCardTemplates, and the
 * getters read under the read lock inherited from Entity.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.joins.LayoutCardTemplate;
import com.cynovia.sitibv.dpp.russianews.model.vo.CardTemplateDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.EntityDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.LayoutDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.refresh.EntityRefreshOperation;
import com.cynovia.sitibv.dpp.russianews.operation.refresh.LayoutRefreshOperation;
import com.cynovia.sitibv.dpp.russianews.persistence.ModelObjectCache;
import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;
import com.cynovia.sitibv.dpp.russianews.persistence.Persistent;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParserException;
import com.cynovia.sitibv.dpp.russianews.utils.ModificationKey;
import com.cynovia.sitibv.dpp.russianews.utils.PrimitiveUtils;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class Layout extends Entity<Layout> implements Persistent {
    @Inject
    static PersistenceManager _persistenceManager;
    /**
     * Shared by every Layout and created lazily by getDao; it starts null so that the DAO is built
     * only after the static PersistenceManager has been injected.
     */
    static Dao<Layout, String> _dao = null;
    /**
     * Public and static, so code outside the class can serialize work on Layout rows with the same
     * monitor that getDatabaseLock returns.
     */
    public static final Object DATABASE_LOCK = new Object();
    @Inject
    EntityFactory _entityFactory;
    @Inject
    EntityDeliveryServiceParser _entityParser;
    private SignalFactory.SignalImpl<Void> _invalidateSignal;
    @Inject
    SignalFactory _signalFactory;
    private final List<LayoutCardTemplate> _templates = new ArrayList<LayoutCardTemplate>();
    /**
     * Holds the template descriptors from the constructor until postConstruct turns them into
     * joins; stays null for layouts built by the empty constructor.
     */
    private List<CardTemplateDescriptor> _cardTemplateDescriptors = null;
    private final AtomicBoolean _hasLoadedPublication = new AtomicBoolean(false);
    /**
     * False for layouts built by the empty constructor; the descriptor constructor sets it to
     * true, so getCardTemplates skips the database query and returns the joins built in
     * postConstruct.
     */
    private final AtomicBoolean _hasLoadedTemplates = new AtomicBoolean(false);
    @DatabaseField(columnName = "layoutType")
    private String _layoutType;
    @DatabaseField(columnName = "cellsPerRow")
    private int _cellsPerRow;
    @DatabaseField(columnName = "lateralMargin")
    private String _lateralMargin;
    @DatabaseField(columnName = "topMargin")
    private String _topMargin;
    @DatabaseField(columnName = "gutter")
    private String _gutter;
    @DatabaseField(columnName = "cellAspectRatio")
    private float _cellAspectRatio;
    @DatabaseField(columnName = "backgroundColor")
    private int _backgroundColor;
    @DatabaseField(columnName = "useBackgroundImage")
    private boolean _useBackgroundImage;

    /**
     * Creates the DAO for the Layout table on the first call and reuses it afterwards;
     * _persistenceManager must already have been injected statically, or this call dereferences
     * null.
     */
    public static Dao<Layout, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(Layout.class, "Layout");
        }
        return _dao;
    }

    /**
     * Leaves every field at its default; templates are then loaded from the database on the first
     * getCardTemplates call.
     */
    public Layout() {}

    public Layout(LayoutDescriptor desc) {
        super(desc);
        this._layoutType = desc.layoutType;
        this._cellsPerRow = PrimitiveUtils.safeAssign(desc.cellsPerLine);
        this._lateralMargin = desc.lateralMargin;
        this._topMargin = desc.topMargin;
        this._gutter = desc.gutter;
        this._cellAspectRatio = PrimitiveUtils.safeAssign(desc.cellAspectRatio);
        // A missing colour becomes 0, so an absent value and an explicit 0 cannot be told apart
        // afterwards.
        this._backgroundColor = (desc.backgroundColor != null ? desc.backgroundColor : 0);
        this._useBackgroundImage = PrimitiveUtils.safeAssign(desc.useBackgroundImage);
        // An inline cardTemplates list wins; otherwise the list is read from the otherData of the
        // cardTemplates link, which requires desc.links to be non-null. If neither is present, the
        // descriptors stay null and postConstruct makes no joins.
        if (desc.cardTemplates != null) {
            _cardTemplateDescriptors = desc.cardTemplates;
        } else {
            if (desc.links.get("cardTemplates") != null) {
                _cardTemplateDescriptors = (List<CardTemplateDescriptor>)desc.links.get("cardTemplates").otherData.get("cardTemplates");
            }
        }

        _hasLoadedTemplates.set(true);
        _hasLoadedPublication.set(true);
    }

    @Override
    public void postConstruct() {
        super.postConstruct();

        // Created here rather than in a constructor because _signalFactory is injected only after
        // construction.
        this._invalidateSignal = _signalFactory.createSignal();
        // Put the layout in the Cache so we don't get a bunch of objects with the same id.
        try {
            ((ModelObjectCache)Layout.getDao().getObjectCache()).silentPut(Layout.class, this.getId(), this);
        } catch (SQLException e) {
            // The failure is only logged; the layout stays usable but is not registered in the
            // cache.
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Layout to the ModelObjectCache");
        }

        // Handle template descriptors
        if (!_persisted.get() && _cardTemplateDescriptors != null) {
            // Each descriptor is resolved to a CardTemplate and then to a join through the
            // factory's getOrCreate calls, so existing objects may be returned instead of new
            // ones.
            for (CardTemplateDescriptor ctd : _cardTemplateDescriptors) {
                CardTemplate template = _entityFactory.getOrCreateCardTemplate(ctd);
                LayoutCardTemplate join = _entityFactory.getOrCreateLayoutCardTemplate(this, template);
                _templates.add(join);
            }

            final List<LayoutCardTemplate> joins;
            _readLock.lock();
            try {
                // A copy taken under the read lock, so the background task iterates a stable list
                // even if updateWith later clears _templates.
                joins = new ArrayList<LayoutCardTemplate>(_templates);
            } finally {
                _readLock.unlock();
            }
            // Persistence runs off the calling thread, with each join persisted before its
            // template; a failure on one join is logged and the loop moves on to the next.
            _executor.execute(new Runnable() {

                @Override
                public void run() {
                    for(LayoutCardTemplate join: joins) {
                        try {
                            join.persist();
                            join.getCardTemplate().persist();
                        } catch (SQLException e) {
                            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add CardTemplate and Layout join!");
                        }
                    }
                }
            });
        }
    }

    @Override
    public String getType() {
        // Same string as the table name passed to createDao in getDao.
        return "Layout";
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        // Delegates to the injected parser's layout parsing; updateWith later rejects any
        // descriptor that is not a LayoutDescriptor.
        return _entityParser.parseLayout(json);
    }

    @Override
    public List<PropertyChange<Layout>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
        if (!(desc instanceof LayoutDescriptor)) {
            throw new IllegalArgumentException("You must provide a LayoutDescriptor to update a Layout");
        }
        LayoutDescriptor layoutDescriptor = (LayoutDescriptor)desc;

        // The lock is taken before the try, and the finally releases it before dispatching, so
        // listeners never run while the write lock is held.
        _writeLock.lock();
        List<PropertyChange<Layout>> changeList = new ArrayList<PropertyChange<Layout>>();
        try {
            // Base fields are merged with their signal suppressed, so one combined list covering
            // base and layout changes is dispatched below.
            changeList.addAll(super.updateWith(key, caller, desc, true));
            // Every property follows the same rule: a null descriptor value means unchanged, and
            // only a differing value is recorded as (name, old, new, caller) and then assigned.
            if (layoutDescriptor.layoutType != null && !layoutDescriptor.layoutType.equals(_layoutType)) {
                 changeList.add(new PropertyChange<Layout>(this, "layoutType", _layoutType, layoutDescriptor.layoutType, caller));
                this._layoutType = layoutDescriptor.layoutType;
            }
            // The boxed descriptor value is compared with equals against the autoboxed field: for
            // example, 4 against a stored 3 records cellsPerRow going from 3 to 4, while 3 against
            // 3 records nothing.
            if (layoutDescriptor.cellsPerLine != null && !layoutDescriptor.cellsPerLine.equals(_cellsPerRow)) {
                changeList.add(new PropertyChange<Layout>(this, "cellsPerRow", _cellsPerRow, layoutDescriptor.cellsPerLine, caller));
                this._cellsPerRow = layoutDescriptor.cellsPerLine;
            }
            if (layoutDescriptor.lateralMargin != null && !layoutDescriptor.lateralMargin.equals(_lateralMargin)) {
                changeList.add(new PropertyChange<Layout>(this, "lateralMargin", _lateralMargin, layoutDescriptor.lateralMargin, caller));
                this._lateralMargin = layoutDescriptor.lateralMargin;
            }
            if (layoutDescriptor.topMargin != null && !layoutDescriptor.topMargin.equals(_topMargin)) {
                changeList.add(new PropertyChange<Layout>(this, "topMargin", _topMargin, layoutDescriptor.topMargin, caller));
                this._topMargin = layoutDescriptor.topMargin;
            }
            if (layoutDescriptor.gutter != null && !layoutDescriptor.gutter.equals(_gutter)) {
                changeList.add(new PropertyChange<Layout>(this, "gutter", _gutter, layoutDescriptor.gutter, caller));
                this._gutter = layoutDescriptor.gutter;
            }
            if (layoutDescriptor.cellAspectRatio != null && !layoutDescriptor.cellAspectRatio.equals(_cellAspectRatio)) {
                changeList.add(new PropertyChange<Layout>(this, "cellAspectRatio", _cellAspectRatio, layoutDescriptor.cellAspectRatio, caller));
                this._cellAspectRatio = layoutDescriptor.cellAspectRatio;
            }
            if (layoutDescriptor.backgroundColor != null && !layoutDescriptor.backgroundColor.equals(_backgroundColor)) {
                changeList.add(new PropertyChange<Layout>(this, "backgroundColor", _backgroundColor,
                        layoutDescriptor.backgroundColor, caller));
                this._backgroundColor = layoutDescriptor.backgroundColor;
            }
            if (layoutDescriptor.useBackgroundImage != null && !layoutDescriptor.useBackgroundImage.equals(_useBackgroundImage)) {
                changeList.add(new PropertyChange<Layout>(this, "useBackgroundImage", _useBackgroundImage,
                        layoutDescriptor.useBackgroundImage, caller));
                this._useBackgroundImage = layoutDescriptor.useBackgroundImage;
            }
            // Unlike the constructor, only the link is read here. Replacing the templates adds
            // nothing to changeList, so on its own it neither clears _persisted nor fires the
            // change signal.
            if (desc.links.get("cardTemplates") != null) {
                List<CardTemplateDescriptor> cardTemplateDescriptors = (List<CardTemplateDescriptor>)desc.links.get("cardTemplates").otherData.get("cardTemplates");

                _templates.clear();
                // Each template and join is persisted synchronously while the write lock is held;
                // an SQLException leaves that join out of _templates and the loop continues with
                // the next descriptor.
                for (CardTemplateDescriptor ctd : cardTemplateDescriptors) {
                    try {
                        CardTemplate template = _entityFactory.getOrCreateCardTemplate(ctd);
                        LayoutCardTemplate join = _entityFactory.getOrCreateLayoutCardTemplate(this, template);
                        template.persist();
                        join.persist();
                        _templates.add(join);
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add CardTemplate and Layout join!");
                    }
                }
            }

            // Any recorded change marks the entity as needing to be persisted again.
            if (!changeList.isEmpty()) {
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
            // Because this sits in the finally block, the changes collected before an exception
            // are still dispatched, unless the caller asked for suppression.
            if (!changeList.isEmpty() && !suppressChangeSignal)
                _changedSignal.dispatch(changeList);
        }

        return changeList;
    }

    @Override
    public EntityRefreshOperation refresh() {
        // Under _refreshLock, a LayoutRefreshOperation already in progress is returned instead of
        // starting a second one; otherwise a new one is created and started on the executor.
        synchronized (_refreshLock) {
            Operation op = getCurrentStateChangingOperation();

            if (op instanceof LayoutRefreshOperation) {
                return (LayoutRefreshOperation)op;
            }

            op = _operationFactory.createLayoutRefreshOperation(this);

            try {
                op.start(_executor);
            } catch (Operation.DoubleStartException e) {
                // A freshly created operation is not expected to be started already, so this case
                // is only logged and the operation is still returned.
                DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
            }

            return (EntityRefreshOperation)op;
        }
    }

    /**
     * Like each getter below, this reads under the read lock so that it sees the value from before
     * or after an updateWith, never one changed while the write lock is held.
     */
    public int getBackgroundColor() {
        _readLock.lock();
        try {
            return _backgroundColor;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean useBackgroundImage() {
        _readLock.lock();
        try {
            return _useBackgroundImage;
        } finally {
            _readLock.unlock();
        }
    }

    public int getCellsPerRow() {
        _readLock.lock();
        try {
            return _cellsPerRow;
        } finally {
            _readLock.unlock();
        }
    }

    public String getLateralMargin() {
        _readLock.lock();
        try {
            return _lateralMargin;
        } finally {
            _readLock.unlock();
        }
    }

    public String getTopMargin() {
        _readLock.lock();
        try {
            return _topMargin;
        } finally {
            _readLock.unlock();
        }
    }

    public String getGutter() {
        _readLock.lock();
        try {
            return _gutter;
        } finally {
            _readLock.unlock();
        }
    }

    public float getCellAspectRatio() {
        _readLock.lock();
        try {
            return _cellAspectRatio;
        } finally {
            _readLock.unlock();
        }
    }

    public List<LayoutCardTemplate> getCardTemplates() {
        // Synchronizing on the flag makes concurrent first calls wait, so the database is queried
        // at most once, under CardTemplate.DATABASE_LOCK, for joins whose layoutId matches this
        // layout.
        synchronized(_hasLoadedTemplates) {
            // getAndSet flips the flag before querying, so a failed query is logged and never
            // retried, and the list is left cleared.
            if (!_hasLoadedTemplates.getAndSet(true)) {
                synchronized (CardTemplate.DATABASE_LOCK) {
                    try {
                        _templates.clear();
                        _templates.addAll(LayoutCardTemplate.getDao().queryForEq("layoutId", this));
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load LayoutCardTemplates from Database for: " + this);
                    }
                }
            }
        }

        _readLock.lock();
        try {
            // Returns the internal list rather than a copy, so callers that keep it see later
            // changes made by updateWith.
            return _templates;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean hasTemplate(CardTemplate template) {
        // A linear scan that triggers the lazy template load if needed and matches templates with
        // equals.
        for (LayoutCardTemplate lct : getCardTemplates()) {
            if (lct.getCardTemplate().equals(template)) {
                return true;
            }
        }

        return false;
    }

    public Signal<Void> getInvalidateSignal() {
        // Null until postConstruct has run.
        return _invalidateSignal;
    }

    public void invalidate() {
        // Dispatches a null payload; unlike the change signal from updateWith, this signal carries
        // no change data.
        _invalidateSignal.dispatch(null);
    }

    @Override
    protected Dao<Layout, String> getInternalDao() throws SQLException {
        // These two overrides give Entity the shared static DAO and the class-wide lock.
        return getDao();
    }

    @Override
    protected Object getDatabaseLock() {
        return DATABASE_LOCK;
    }
}
