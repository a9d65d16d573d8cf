package jp.obririx.android.psabilling;

/**
 * Declares a class with no fields or methods.
 */
public class IaBillingHelper {

}
