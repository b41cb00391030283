/*
 * Checks one unversioned reference for a newer version of its entity. getLatestVersion downloads
 * and parses the latest descriptor from the delivery service. doWork then calls the
 * processDependencies hook and creates and persists a new entity, but only for a new descriptor.
 * The reference is then marked update-completed and persisted, unless fetching, parsing or the
 * hook throws. Subclasses override doWork or processDependencies and share the injected services.
 */
package com.cynovia.sitibv.dpp.russianews.operation.update;

import com.google.common.base.Strings;
import com.cynovia.sitibv.dpp.russianews.ViewerExceptionCode;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Entity;
import com.cynovia.sitibv.dpp.russianews.model.enums.EntityType;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference;
import com.cynovia.sitibv.dpp.russianews.model.vo.EntityDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.operation.VersionedEntityMimeTypes;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.DistributionException;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParserException;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import javax.inject.Inject;

public class EntityUpdateCheckOperation<T extends Entity> extends Operation<OperationProgress> {

	@Inject HttpUtils _httpUtils;
	@Inject SettingsService _settingsService;
	@Inject EntityFactory _entityFactory;
	@Inject VersionedEntityMimeTypes _versionedMimeTypes;

	private UnversionedReference<T> _reference;

	public EntityUpdateCheckOperation(UnversionedReference<T> entity) {
		super(true);

		_reference = entity;
	}

	@Override
	protected void doWork() throws Throwable {
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Requested: %s", DpsLog.getName(_reference.getCurrent()));
		EntityDescriptor desc = getLatestVersion();
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Response: %s", DpsLog.getName(_reference.getCurrent()));

		// A new entity is made only when the descriptor differs from the current entity, the
		// factory has no entity for it, and the current entity does not find it similar; otherwise
		// latest stays unchanged.
		if (desc != null && !_reference.getCurrent().isSame(desc)) {
			if (!_entityFactory.hasEntity(desc) && !_reference.getCurrent().isSimilar(desc)) {
				// Dependencies are handled first, so an override that throws stops the update
				// before anything is persisted or marked complete.
				processDependencies(desc);
				T entity = (T)_entityFactory.getOrCreateEntity(desc);
				entity.persist();
				_reference.setLatest(entity);
			}
		}

		_reference.setUpdateCompleted();
		_reference.persist();
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Done: %s", DpsLog.getName(_reference.getCurrent()));

	}

	protected EntityDescriptor getLatestVersion() throws IOException, EntityDeliveryServiceParserException, DistributionException {
		String mimeType = _versionedMimeTypes.getMimeType(_reference.getCurrent());
		String latestVersionHref = _reference.getCurrent().getLatestVersionHref();

		// A null or empty latest-version href falls back to an entity href built from the entity
		// type, the name and the configured segment name.
		if (Strings.isNullOrEmpty(latestVersionHref)) {
			latestVersionHref = _httpUtils.createGetEntityHref(EntityType.parse(_reference.getCurrent()), _reference.getCurrent().getName(), _settingsService.getSegmentName());
		}

		Request request = _httpUtils.createRequestBuilder().url(_settingsService.createDeliveryUrl(latestVersionHref)).build();
		request = _httpUtils.addMimeType(request, mimeType);

		Response response = _httpUtils.getHttpClient().newCall(request).execute();
		ResponseBody body = response.body();

		try {
			// A non-successful status or an unexpected content type raises DistributionException,
			// which carries the request URL and status code, instead of parsing.
			if (response.isSuccessful() && _httpUtils.isContentTypeValid(response, mimeType)) {
				return _reference.getCurrent().jsonToDescriptor(body.byteStream());
			} else {
				throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid EDS response", null, request.url(), response.code());
			}
		} finally {
			// The finally block runs after parsing returns, so the body is closed only once the
			// descriptor has been read; a failure while closing is ignored and cannot replace the
			// result or the thrown exception.
			if (body != null) {
				try {
					body.close();
				} catch (IOException e) {}
			}
		}
	}

	/**
	 * Hook called before a new entity is created; it does nothing here.
	 */
	protected void processDependencies(EntityDescriptor newDesc) throws Throwable { }

	@Override
	public String getThreadDescription() {
		return _reference.toString();
	}
}
