/*
 * Splits messages into two groups that never overlap: messages of type Rlu or Rhf, and every other
 * type. isOther is defined as the negation of isRluOrRhf, so each message lands in exactly one
 * list.
 */
package uk.co.obtenix.mybentley.messages.ui.viewmodel

import uk.co.obtenix.mybentley.messages.data.Message
import uk.co.obtenix.mybentley.messages.data.MessageType

fun List<Message>.filterRluAndRhfMessages(): List<Message> =
    this.filter { message -> message.isRluOrRhf() }

fun List<Message>.filterOtherMessages(): List<Message> =
    this.filter { message -> message.isOther() }

fun Message.isRluOrRhf(): Boolean =
    this.type == MessageType.Rlu ||
    this.type == MessageType.Rhf

fun Message.isOther(): Boolean =
    !this.isRluOrRhf()
