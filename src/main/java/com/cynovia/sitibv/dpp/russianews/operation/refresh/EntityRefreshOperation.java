/*
 * Fetches the remote description of a stored entity over HTTP and applies it locally. doWork
 * requests the entity's href through the delivery URL with the entity's MIME type. A failed status
 * or wrong content type is logged and thrown as a DistributionException. Otherwise the body is
 * parsed and processDependencies, the hook that subclasses override, is called before anything
 * changes. A descriptor for the same entity updates it in place; another version is stored
 * separately and the unversioned reference is moved to it.
 */
package com.cynovia.sitibv.dpp.russianews.operation.refresh;

import com.cynovia.sitibv.dpp.russianews.ViewerExceptionCode;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.logging.LoggingService;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.Entity;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference;
import com.cynovia.sitibv.dpp.russianews.model.vo.EntityDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.operation.VersionedEntityMimeTypes;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.DistributionException;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import javax.inject.Inject;

public class EntityRefreshOperation extends Operation<OperationProgress> {
	@Inject SettingsService _settingsService;
	@Inject HttpUtils _httpUtils;
	@Inject EntityFactory _entityFactory;
	@Inject LoggingService _loggingService;
	@Inject VersionedEntityMimeTypes _versionedMimeTypes;

	private final Entity<?> _entity;

	public EntityRefreshOperation(Entity<?> entity) {
		super(true);
		_entity = entity;
	}

	@Override
	protected void doWork() throws Throwable {
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Started: %s", DpsLog.getName(_entity));
		String url = _entity.getSelfHref();
		String lvhref = _entity.getLatestVersionHref();
		// Only collections switch to the latest-version href, and only when they have one; every
		// other entity is fetched from its self href.
		if (_entity instanceof Collection && lvhref != null) url = lvhref;
		Response response = null;
		ResponseBody body = null;
		String mimeType = _versionedMimeTypes.getMimeType(_entity);
		Request.Builder rqBuilder = _httpUtils.createRequestBuilder()
				.url(_settingsService.createDeliveryUrl(url));

		Request rq = _httpUtils.addMimeType(rqBuilder.build(), mimeType);

		// execute() blocks this thread until the response arrives; an IOException here ends doWork
		// before the try, with no body to close.
		response = _httpUtils.getHttpClient()
				.newCall(rq)
				.execute();
		body = response.body();
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Response: %s", DpsLog.getName(_entity));
		try {
			// A non-2xx status and a Content-Type that fails the MIME check are both treated as
			// the same bad response.
			if (!response.isSuccessful() || !_httpUtils.isContentTypeValid(response, mimeType)) {
				String msg = "Invalid EDS response: " + response.toString();

				LoggingService.ClientEventPayload payload = new LoggingService.ClientEventPayload();
				payload.httpStatusCode = Integer.toString(response.code());
				payload.message = msg;

				_loggingService
					.createLogBuilder()
					.setEntityId(_entity.getId())
					.setClientEvent(LoggingService.ClientEvent.UpdateError)
					.setClientEventErrorType(LoggingService.ClientEventErrorType.unexpectedResponse)
					.setPayload(payload)
					.send();

				throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, msg, null, rq.url(), response.code());
			}

			EntityDescriptor desc = _entity.jsonToDescriptor(body.byteStream());
			DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Done Parsing: %s", DpsLog.getName(_entity));
			// A null descriptor leaves the stored entity untouched, and the refresh still ends
			// without error.
			if (desc != null) {
				// Dependencies are handled before the entity changes, so a subclass that throws
				// here leaves the stored entity as it was.
				processDependencies(desc);
				if (_entity.isSame(desc)) {
					_entity.updateWith(_key, this, desc, false);
					_entity.persist();
				} else {
					// A version that is already stored (fetched on its own, say for a deep link) is
					// reused; the reference points at it either way.
					Entity newEntity = _entityFactory.getOrCreateEntity(desc);
					newEntity.persist();

					// Point the unversioned reference at the newly created entity
					UnversionedReference<Entity> reference;
					synchronized (UnversionedReference.DATABASE_LOCK) {
						// The reference is looked up by the old entity's id while holding the
						// shared database lock; if none exists, the new version is stored but not
						// linked.
						reference = UnversionedReference.getDao().queryForId(_entity.getEntityId());
					}
					if (reference != null) {
						reference.setLatest(newEntity);
					}
				}
			}
		} finally {
			// A close failure is ignored, so it cannot replace an exception thrown from the try.
			if (body != null) {
				try {
					body.close();
				} catch (IOException e) {
				}
			}
		}
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Done: %s", DpsLog.getName(_entity));
	}

	protected void processDependencies(EntityDescriptor newDesc) throws Throwable {
		// default is no dependencies to search
	}

	@Override
	public String getThreadDescription() {
		return _entity.toString();
	}
}
