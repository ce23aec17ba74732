/*
 * What the primary-user nomination card offers: another user is already the primary user (call
 * the contact), a secret code exists (view it), or none exists yet (generate one).
 */
package uk.co.obtenix.mybentley.primaryusenomination.data

enum class PUNominationState { OTHER_PRIMARY_USER_EXISTS, VIEW_SECRET_CODE, GENERATE_SECRET_CODE }
