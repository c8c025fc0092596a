package com.evtavia;

import com.evtavia.base.contentResponseBase;

/**
 * Adds no fields of its own and carries only what contentResponseBase defines.
 */
public class ResponseServiceRechargeTAE extends contentResponseBase {
}
