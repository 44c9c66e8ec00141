/*
 * Lets a BaseMediaFragment serve as the owner for DeleteActionCallback.
 */
package app.fragments

import app.actions.DeleteActionCallback

class AdapterCallback(val fragment: BaseMediaFragment) : DeleteActionCallback.Owner
