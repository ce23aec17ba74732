/*
 * Declares a token provider contract that holds only a nested Error marker interface.
 */
package technology.cariad.cat.assertioninterface

interface AssertionTokenProvider {
    /** Errors.  */
    interface Error
}
