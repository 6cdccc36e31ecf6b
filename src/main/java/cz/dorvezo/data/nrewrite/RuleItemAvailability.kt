/*
 * Decides whether a rule item can still be offered, given the rule's numeric type and the items
 * already selected. The base isAvailable rejects an item when it is an instance of the runtime
 * class of any selected item. Each nested interface overrides isAvailable, calls super first and
 * ANDs in one more test: a type value, the presence or absence of certain RuleCondition kinds, a
 * global recording flag, or declared location permissions.
 */
package cz.dorvezo.data.nrewrite

import cz.dorvezo.content.GuiContext
import cz.dorvezo.libsoftphone.permission.Permission
import cz.dorvezo.util.Permissions

interface RuleItemAvailability {

    // An item is unavailable once an item of the same class has been selected
    fun isAvailable(type: Int, currentSelect: Collection<RuleItem>): Boolean {
        // An empty selection is accepted at once; the loop below would also return true for it.
        val noRestrictions = currentSelect.isEmpty()
        if (noRestrictions) {
            return true
        }
        currentSelect.forEach {
            // isInstance also matches subclasses, so choosing a base-class item blocks its
            // subclasses, but choosing a subclass does not block its base class.
            if (it::class.java.isInstance(this)) {
                return false
            }
        }
        return true
    }

    interface DialOut : RuleItemAvailability {
        override fun isAvailable(type: Int, currentSelect: Collection<RuleItem>): Boolean {
            // Rejects both type 0 and type 1, while IncomingCall below accepts only type 1.
            return super.isAvailable(type, currentSelect) && type != 1 && type != 0
        }
    }

    interface IncomingCall : RuleItemAvailability {
        override fun isAvailable(type: Int, currentSelect: Collection<RuleItem>): Boolean {
            return super.isAvailable(type, currentSelect) && type == 1
        }
    }

    interface NotIncomingCall : RuleItemAvailability {
        override fun isAvailable(type: Int, currentSelect: Collection<RuleItem>): Boolean {
            // This is the exact complement of IncomingCall's type test.
            return super.isAvailable(type, currentSelect) && type != 1
        }
    }

    interface NotPrefix : RuleItemAvailability {
        override fun isAvailable(type: Int, currentSelect: Collection<RuleItem>): Boolean {
            // Available only while none of the four text-matching conditions is selected; Prefix
            // below requires at least one of them.
            return super.isAvailable(type, currentSelect) && currentSelect.none {
                it is RuleCondition.StartWith ||
                    it is RuleCondition.DoesNotStartWith ||
                    it is RuleCondition.Equals ||
                    it is RuleCondition.Contains
            }
        }
    }

    interface Prefix : RuleItemAvailability {
        override fun isAvailable(type: Int, currentSelect: Collection<RuleItem>): Boolean {
            return super.isAvailable(type, currentSelect) && currentSelect.any {
                it is RuleCondition.StartWith ||
                    it is RuleCondition.DoesNotStartWith ||
                    it is RuleCondition.Equals ||
                    it is RuleCondition.Contains
            }
        }
    }

    interface Recording : RuleItemAvailability {
        override fun isAvailable(type: Int, currentSelect: Collection<RuleItem>): Boolean {
            // The global flag is read on every call, so the result follows its current value.
            return super.isAvailable(type, currentSelect) && !GuiContext.instance().recordingDisabled.get()
        }
    }

    interface NotLength : RuleItemAvailability {
        override fun isAvailable(type: Int, currentSelect: Collection<RuleItem>): Boolean {
            return super.isAvailable(type, currentSelect) && currentSelect.none {
                it is RuleCondition.ShorterThen ||
                    it is RuleCondition.LongerThen
            }
        }
    }

    interface NotLengthEquals : RuleItemAvailability {
        override fun isAvailable(type: Int, currentSelect: Collection<RuleItem>): Boolean {
            return super.isAvailable(type, currentSelect) && currentSelect.none {
                it is RuleCondition.LengthEquals
            }
        }
    }

    interface LocationRuleAvailability : NotIncomingCall {

        override fun isAvailable(type: Int, currentSelect: Collection<RuleItem>): Boolean {
            // The chain runs the base check, then NotIncomingCall's type != 1, then this check. It
            // requires only that every location permission is declared in the manifest, not that
            // it has been granted.
            return super.isAvailable(type, currentSelect) &&
                Permission.getManifestPermissions()
                    .containsAll(Permissions.LOCATION.permissionStrings.toList())
        }
    }
}
