/*
 * Collects the arguments for one remote client event through chained setters, each returning the
 * same builder, and hands them to the LoggingService it was created with when send is called. send
 * passes all ten fields to the long logClientEvent overload. That overload turns them into a
 * space-separated key=value data string and queues the HTTP request on a background executor, so
 * send returns before anything is sent.
 */
package com.cynovia.sitibv.dpp.russianews.logging;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

/**
 * A helper class to build better logging entries using LoggingService
 */
public class LoggingServiceParameterBuilder{
    private String _entityId              = null;
    private LoggingService.ClientEvent _event = null;
    private String _integratorId = null;
    private String _articleId = null;
    private String _responseSizeExpected = null;
    private String _responseSizeActual   = null;
    private LoggingService.ClientEventErrorType _errorType           = null;
    /**
     * Unlike the other fields this defaults to an empty string rather than null; LoggingService
     * drops only null values, so an unset message still adds "message=" to the data string.
     */
    private String _message              = "";
    private LoggingService.ClientEventUnderlyingReason _reason       = null;
    private LoggingService.ClientEventPayload _payload      = null;
    private LoggingService _service;

    public LoggingServiceParameterBuilder(LoggingService service){
        _service = service;
    }

    public LoggingServiceParameterBuilder setEntityId(String       entityId){
        _entityId = entityId;
        return this;
    }

    public LoggingServiceParameterBuilder setClientEvent(LoggingService.ClientEvent event){
        _event = event;
        return this;
    }

    public LoggingServiceParameterBuilder setClientEventErrorType(LoggingService.ClientEventErrorType errorType){
        _errorType = errorType;
        return this;
    }

    public LoggingServiceParameterBuilder setMessage(String message){
        _message = message;
        return this;
    }

    public LoggingServiceParameterBuilder setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason reason){
        _reason = reason;
        return this;
    }

    public LoggingServiceParameterBuilder setPayload(LoggingService.ClientEventPayload payload){
        _payload = payload;
        return this;
    }

    public void send() {
        // Written to the local debug log before delegating; the enums print their wire names
        // through toString, and the payload prints the default Object form because
        // ClientEventPayload does not override toString.
        DpsLog.d(DpsLogCategory.LOGGING,  "entityId: " + _entityId
                                        + " _event: "  + _event
                                        + " _errorType: " + _errorType
                                        + " _integratorId: " + _integratorId
                                        + " _articleId: " + _articleId
                                        + " _responseSizeExpected: " + _responseSizeExpected
                                        + " _responseSizeActual: " + _responseSizeActual
                                        + "_message: " + _message
                                        + " _reason: " + _reason
                                        + " _payload: " + _payload);
        // Fields are not reset after sending, so calling send again reports the same event a
        // second time.
        _service.logClientEvent(_entityId, _event, _errorType, _integratorId, _articleId, _responseSizeExpected, _responseSizeActual,_message, _reason, _payload);
    }
}
