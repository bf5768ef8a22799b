/*
 * Models a consent dialog as a finite state machine, with states and user events as enums and a
 * transition table indexed by their ordinals. Next state is fsm[state.ordinal][event.ordinal], and
 * the result is mapped back through State.values(). Cells left unset hold 0, which is Error's
 * ordinal.
 */
package com.cysanor.privacy.consentflows

import com.cysanor.privacy.ConsentData

object OriginalFlow {
    enum class State {
        Error,

        ConsentQuestion,
        ConsentConfirmed,

        NonConsentQuestion,
        NonConsentConfirmed,

        PayQuestion,
    }

    enum class Event {
        Accept,
        Reject,
        Back
    }

    // Transition table: fsm[state ordinal][event ordinal] holds the ordinal of the next state.
    val fsm = Array(State.values().size) { IntArray(Event.values().size) { 0 } }.apply {
        this[State.ConsentQuestion.ordinal][Event.Accept.ordinal] = State.ConsentConfirmed.ordinal
        this[State.ConsentQuestion.ordinal][Event.Reject.ordinal] = State.NonConsentQuestion.ordinal
        this[State.ConsentQuestion.ordinal][Event.Back.ordinal] = State.ConsentQuestion.ordinal

        this[State.NonConsentQuestion.ordinal][Event.Accept.ordinal] = State.NonConsentConfirmed.ordinal
        this[State.NonConsentQuestion.ordinal][Event.Reject.ordinal] = State.PayQuestion.ordinal
        this[State.NonConsentQuestion.ordinal][Event.Back.ordinal] = State.ConsentQuestion.ordinal

        // Accepting on PayQuestion keeps the flow on PayQuestion. Rejecting there returns to
        // ConsentQuestion.
        this[State.PayQuestion.ordinal][Event.Accept.ordinal] = State.PayQuestion.ordinal
        this[State.PayQuestion.ordinal][Event.Reject.ordinal] = State.ConsentQuestion.ordinal
        this[State.PayQuestion.ordinal][Event.Back.ordinal] = State.NonConsentQuestion.ordinal
    }

    /**
     * Shared mutable map from a state to its ConsentData; any caller can read or replace it.
     */
    var consentDataHashMap: HashMap<State, ConsentData> = hashMapOf<State, ConsentData>()
}
