package com.bridario.directwifi.models;

/**
 * A transaction code entry, held in Utils.trxCode by its code.
 */
public class TrxCodeDetails {
}
