package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.vo.BannerDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.EntityDescriptor;
import com.cynovia.sitibv.dpp.russianews.persistence.ModelObjectCache;
import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParserException;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;

import javax.inject.Inject;

/**
 * ORM-mapped banner: a card in a collection that shows its metadata and, when its tap action is
 * a web link, opens the link's URL.
 */
@DatabaseTable
public class Banner extends ContentElement<Banner> {
    /**
     * Created on the first getDao call. The static _persistenceManager must be injected before.
     */
    static Dao<Banner, String> _dao = null;
    public final static Object DATABASE_LOCK = new Object();
    @Inject static PersistenceManager _persistenceManager;

    public static Dao<Banner, String> getDao() throws SQLException {
        if (_dao == null) _dao = _persistenceManager.createDao(Banner.class, "Banner");
        return _dao;
    }

    /**
     * What a tap on the banner does. parseValue is the delivery service's text for it.
     */
    public enum TapAction {
        NONE("none"),
        WEB_LINK("webLink");

        public final String parseValue;

        TapAction(String parseValue) {
            this.parseValue = parseValue;
        }

        /**
         * An unknown or null value gives NONE with a warning.
         */
        public static TapAction parse(String parseValue) {
            for (TapAction val : TapAction.values()) {
                if (val.parseValue.equals(parseValue)) {
                    return val;
                }
            }
            DpsLog.w(DpsLogCategory.PARSING, "Found invalid TapAction value on Banner: %s", parseValue);
            return NONE;
        }

        @Override
        public String toString() {
            return parseValue;
        }
    }

    @Inject EntityDeliveryServiceParser _entityParser;

    @DatabaseField(columnName = "tapAction") private TapAction _tapAction = TapAction.NONE;
    @DatabaseField(columnName = "webLinkUrl") private String _webLinkUrl = null;

    /**
     * The ORM uses this constructor.
     */
    Banner() {
    }

    /**
     * The web link URL is the href of the "webLink" link.
     */
    public Banner(BannerDescriptor descriptor) {
        super(descriptor);
        _tapAction = TapAction.parse(descriptor.tapAction);
        if (descriptor.links != null && descriptor.links.containsKey("webLink")) {
            _webLinkUrl = descriptor.links.get("webLink").href;
        }
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        try {
            ((ModelObjectCache) getInternalDao().getObjectCache()).silentPut(Banner.class, getId(), this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Banner to the ModelObjectCache");
        }
    }

    @Override
    public String getType() {
        return "Banner";
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        return _entityParser.parseBanner(json);
    }

    public TapAction getTapAction() {
        _readLock.lock();
        try {
            return _tapAction;
        } finally {
            _readLock.unlock();
        }
    }

    public String getWebLinkUrl() {
        _readLock.lock();
        try {
            return _webLinkUrl;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * A banner can be shown and tapped once its full data has been loaded.
     */
    public boolean isFunctional() {
        return !isShell();
    }

    @Override
    protected Dao<Banner, String> getInternalDao() throws SQLException {
        return getDao();
    }

    @Override
    protected Object getDatabaseLock() {
        return DATABASE_LOCK;
    }
}
