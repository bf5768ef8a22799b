/*
 * A serializable state machine for a consent dialog. It moves between question states by looking
 * up a shared transition table keyed by the current state's ordinal and an event's ordinal. Only
 * `state` is stored per instance and serialized. The table and `consentDataHashMap` live in the
 * companion object, so every instance shares them and serialization does not include them.
 */
package com.cysanor.gdpr

import java.io.Serializable

/**
 * Internal representation of the finite state machine
 */
class GDPRStateMachine : Serializable
{
    enum class State
    {
        Error,
        ConsentQuestion,
        ConsentConfirmed,
        NonConsentQuestion,
        NonConsentConfirmed,
        PayQuestion
    }

    enum class Event
    {
        Accept,
        Reject,
        Back
    }

    enum class PurchaseType
    {
        App,
        InApp
    }

    companion object
    {
        // Each row is a state ordinal and each column an event ordinal. Cells that are never
        // assigned stay 0, which is `Error.ordinal`. So `Error`, `ConsentConfirmed` and
        // `NonConsentConfirmed` go to `Error` on any event. Reordering `State` so that `Error` is
        // no longer first would change this.
        val fsm = Array(State.values().size) { IntArray(Event.values().size) }

        init
        {
            fsm[State.ConsentQuestion.ordinal][Event.Accept.ordinal] = State.ConsentConfirmed.ordinal
            fsm[State.ConsentQuestion.ordinal][Event.Reject.ordinal] = State.NonConsentQuestion.ordinal
            fsm[State.ConsentQuestion.ordinal][Event.Back.ordinal] = State.ConsentQuestion.ordinal

            // For example, Reject from `ConsentQuestion` gives `NonConsentQuestion`, a second
            // Reject gives `PayQuestion`, and a third Reject returns to `ConsentQuestion`.
            fsm[State.NonConsentQuestion.ordinal][Event.Accept.ordinal] = State.NonConsentConfirmed.ordinal
            fsm[State.NonConsentQuestion.ordinal][Event.Reject.ordinal] = State.PayQuestion.ordinal
            fsm[State.NonConsentQuestion.ordinal][Event.Back.ordinal] = State.ConsentQuestion.ordinal

            fsm[State.PayQuestion.ordinal][Event.Accept.ordinal] = State.PayQuestion.ordinal
            fsm[State.PayQuestion.ordinal][Event.Reject.ordinal] = State.ConsentQuestion.ordinal
            fsm[State.PayQuestion.ordinal][Event.Back.ordinal] = State.NonConsentQuestion.ordinal
        }

        var consentDataHashMap: HashMap<State, GDPRConsentData> = HashMap()
    }

    var state: State = State.ConsentQuestion

    fun nextState(event: Event): State
    {
        // The state is changed in place and also returned, so repeated calls walk the table from
        // wherever the last call left off.
        state = State.values()[fsm[state.ordinal][event.ordinal]]
        return state
    }
}
