/*
 * Eleven outcomes of a service call, none of them success: server-side, connection, response and
 * UI failures.
 */
package com.zenneto.ford.enums;

public enum ServiceStatus {

    ServiceFail, ServiceFailDeactivatedProject, ServiceFailCantConnect, ServiceFailEmptyDataset, ServiceFailInvalidProjectUID, ServiceFailInvalidParameter, ServiceFailInvalidRequest, ServiceFailDatabaseError, CantConnect, InvalidResponse, UIError;
}
