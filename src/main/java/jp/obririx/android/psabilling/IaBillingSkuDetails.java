/*
 * Declares an empty class with no fields, methods or constructors.
 */
package jp.obririx.android.psabilling;

public class IaBillingSkuDetails {}
