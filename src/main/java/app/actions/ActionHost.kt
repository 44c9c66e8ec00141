package app.actions

/**
 * Declares no members, so any class can implement it.
 */
interface ActionHost {}
