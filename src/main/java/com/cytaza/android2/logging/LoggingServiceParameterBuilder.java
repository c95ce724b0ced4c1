/*
 * Fluent holder for the arguments of LoggingService's ten-parameter logClientEvent: the service
 * hands out a builder from createLogBuilder, callers chain setters, and send logs the collected
 * values at debug level before passing them on in one call. Because the service queues the request
 * on its background executor, send returns without knowing whether the event reached the endpoint.
 */
package com.cytaza.android2.logging;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

public class LoggingServiceParameterBuilder {
    private LoggingService _service;
    private String _entityId;
    private LoggingService.ClientEvent _event;
    private LoggingService.ClientEventErrorType _errorType;
    /**
     * The integrator, article and size fields have no setters and stay null, so the key-value
     * flattening leaves them out of the data string.
     */
    private String _integratorId = null;
    private String _articleId = null;
    private String _responseSizeExpected = null;
    private String _responseSizeActual = null;
    /**
     * Defaults to empty rather than null, so an event sent without setMessage still carries
     * "message=" in its data; setting null drops the key.
     */
    private String _message = "";
    private LoggingService.ClientEventUnderlyingReason _reason;
    private LoggingService.ClientEventPayload _payload;

    public LoggingServiceParameterBuilder(LoggingService service) {
        _service = service;
    }

    public LoggingServiceParameterBuilder setEntityId(String entityId) {
        _entityId = entityId;
        return this;
    }

    public LoggingServiceParameterBuilder setClientEvent(LoggingService.ClientEvent event) {
        _event = event;
        return this;
    }

    public LoggingServiceParameterBuilder setClientEventErrorType(LoggingService.ClientEventErrorType errorType) {
        _errorType = errorType;
        return this;
    }

    public LoggingServiceParameterBuilder setMessage(String message) {
        _message = message;
        return this;
    }

    public LoggingServiceParameterBuilder setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason reason) {
        _reason = reason;
        return this;
    }

    public LoggingServiceParameterBuilder setPayload(LoggingService.ClientEventPayload payload) {
        _payload = payload;
        return this;
    }

    public void send() {
        DpsLog.d(DpsLogCategory.LOGGING, "entityId: " + _entityId +
                " _event: " + _event +
                " _errorType: " + _errorType +
                " _integratorId: " + _integratorId +
                " _articleId: " + _articleId +
                " _responseSizeExpected: " + _responseSizeExpected +
                " _responseSizeActual: " + _responseSizeActual +
                "_message: " + _message +
                " _reason: " + _reason +
                " _payload: " + _payload);

        _service.logClientEvent(_entityId, _event, _errorType, _integratorId, _articleId, _responseSizeExpected, _responseSizeActual, _message, _reason, _payload);
    }
}
