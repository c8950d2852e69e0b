/*
 * Decides whether the stored user may perform a given UserPermission and, if not, which plans to
 * offer and in what mode. evaluate(permission) reads the user from Preference and offers every
 * plan when there is no user or no plan. It asks for reactivation when the plan is not active, and
 * otherwise applies per-permission limits based on owned or consulted XPoint counts. The two
 * callback overloads run evaluate and branch on its result; autoEvaluate instead shows an
 * activation dialog that opens PlansActivity with the result. EvaluationResult is Parcelable so
 * that this result can be passed to that activity.
 */
package subscriptions

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import shopping.cart.enums.ModifyMode
import subscriptions.activity.PlansActivity
import utils.Dialogs
import utils.Preference

class PermissionManager
{
    // Outcome of one evaluation: authorized true means go ahead; otherwise plans lists the plans
    // to offer and mode says whether they are to be activated, reactivated or upgraded.
    data class EvaluationResult(val authorized: Boolean, val plans: Array<PlanIdentifier>, val mode: ModifyMode) : Parcelable
    {
        // Plans are compared by content, not by array reference
        override fun equals(other: Any?): Boolean
        {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as EvaluationResult

            if (this.authorized != other.authorized) return false
            if (!this.plans.contentEquals(other.plans)) return false
            return this.mode == other.mode
        }

        override fun hashCode(): Int
        {
            var result = this.authorized.hashCode()
            // contentHashCode keeps hashing consistent with the content-based equals, so two
            // results with equal plan arrays hash alike.
            result = 31 * result + this.plans.contentHashCode()
            result = 31 * result + this.mode.hashCode()
            return result
        }

        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int)
        {
            // The field order here must match the reads in Creator.createFromParcel: authorized as
            // a 0/1 int, the plan count, each plan's enum name, then the mode name.
            parcel.writeInt(if (this.authorized) 1 else 0)
            parcel.writeInt(this.plans.size)
            for (p in this.plans)
                parcel.writeString(p.name)
            parcel.writeString(this.mode.name)
        }

        companion object
        {
            // This order is the plan list carried by activateAll() results.
            private val allPlans = arrayOf(PlanIdentifier.STARTER, PlanIdentifier.PROFESSIONAL, PlanIdentifier.BUSINESS, PlanIdentifier.INFLUENCER)
            // Shared instances: authorized() and activateAll() return the same object on every
            // call instead of allocating a new one.
            private val evaluationAuthorized = EvaluationResult(true, emptyArray(), ModifyMode.ACTIVATE)
            private val evaluationActivateAll = EvaluationResult(false, allPlans, ModifyMode.ACTIVATE)
            @JvmField
            val CREATOR: Parcelable.Creator<EvaluationResult> = Creator()

            fun authorized() = evaluationAuthorized
            fun activateAll() = evaluationActivateAll
            // Copies the varargs into a new array; calling activate() with no arguments yields an
            // unauthorized result with an empty plan list.
            fun activate(vararg plans: PlanIdentifier) = EvaluationResult(false, arrayOf(*plans), ModifyMode.ACTIVATE)
            fun reactivate(plan: PlanIdentifier) = EvaluationResult(false, arrayOf(plan), ModifyMode.REACTIVATE)
            fun upgrade(vararg plans: PlanIdentifier) = EvaluationResult(false, arrayOf(*plans), ModifyMode.UPGRADE)
        }

        class Creator : Parcelable.Creator<EvaluationResult>
        {
            override fun createFromParcel(parcel: Parcel): EvaluationResult
            {
                // Reads values in the order writeToParcel wrote them: the array size is read
                // first, then the lambda reads one plan name per element. valueOf throws
                // IllegalArgumentException for a name that is not a constant.
                return EvaluationResult(
                        parcel.readInt() != 0,
                        Array(parcel.readInt()) { PlanIdentifier.valueOf(parcel.readString()) },
                        ModifyMode.valueOf(parcel.readString()))
            }

            override fun newArray(size: Int): Array<EvaluationResult?> = arrayOfNulls(size)
        }
    }

    companion object
    {
        // Runs authorized at once when permitted; otherwise shows the activate-plan dialog, whose
        // callback starts PlansActivity with this result so that screen can offer the listed plans
        // in the given mode.
        fun autoEvaluate(context: Activity, permission: UserPermission, authorized: () -> Unit)
        {
            val result = PermissionManager.evaluate(permission)
            if (result.authorized)
                authorized.invoke()
            else
                Dialogs.showActivatePlanDialog(context) { PlansActivity.start(it, result) }
        }

        // Makes the same decision as autoEvaluate but leaves the unauthorized case to the caller,
        // which receives the result.
        fun evaluate(permission: UserPermission, authorized: () -> Unit, unauthorized: (EvaluationResult) -> Unit)
        {
            val result = PermissionManager.evaluate(permission)
            if (result.authorized)
                authorized.invoke()
            else
                unauthorized.invoke(result)
        }

        // Checks run in order: a missing user or plan gives activateAll, an inactive plan gives
        // reactivate for the current plan, and only after that does the permission-specific branch
        // run.
        fun evaluate(permission: UserPermission): EvaluationResult
        {
            val user = Preference.getUser()
            if (user == null)
                return EvaluationResult.activateAll()

            val userPlan = user.userPlan
            if (userPlan == null)
                return EvaluationResult.activateAll()

            if (userPlan.status != PlanStatus.ACTIVE)
                return EvaluationResult.reactivate(userPlan.identifier)

            when (permission)
            {
                UserPermission.EVENT_CREATE ->
                {
                    return if (userPlan.status != PlanStatus.ACTIVE)
                        EvaluationResult.reactivate(userPlan.identifier)
                    else
                        EvaluationResult.authorized()
                }
                UserPermission.EVENT_EDIT ->
                {
                    return if (userPlan.status != PlanStatus.ACTIVE)
                        EvaluationResult.reactivate(userPlan.identifier)
                    else
                        EvaluationResult.authorized()
                }
                UserPermission.X_POINT_CREATE_AS_OWNER ->
                {
                    // At the limit, the plans offered depend on how many XPoints the user owns.
                    // For example, 30 owned is not below 25 but is below 100, so only BUSINESS is
                    // offered; 120 owned offers INFLUENCER.
                    if (user.xPointsOwned >= userPlan.maxCreateXPointsAsOwner)
                    {
                        return if (user.xPointsOwned < 5)
                            EvaluationResult.activateAll()
                        else if (user.xPointsOwned < 25)
                            EvaluationResult.activate(PlanIdentifier.PROFESSIONAL, PlanIdentifier.BUSINESS)
                        else if (user.xPointsOwned < 100)
                            EvaluationResult.activate(PlanIdentifier.BUSINESS)
                        else
                            EvaluationResult.activate(PlanIdentifier.INFLUENCER)
                    }
                }
                UserPermission.X_POINT_EDIT_AS_OWNER ->
                {
                    return if (userPlan.status != PlanStatus.ACTIVE)
                        EvaluationResult.reactivate(userPlan.identifier)
                    else
                        EvaluationResult.authorized()
                }
                UserPermission.X_POINT_CREATE_AS_CONSULTANT ->
                {
                    // An INFLUENCER plan bypasses the consultant limit entirely.
                    if (userPlan.identifier == PlanIdentifier.INFLUENCER)
                        return EvaluationResult.authorized()

                    // At the limit, fewer than 10 consulted offers every plan and otherwise asks
                    // for an upgrade; for example, 12 consulted against a limit of 5 yields
                    // upgrade(INFLUENCER).
                    if (user.xPointsConsulted >= userPlan.maxCreateXPointsAsConsultant)
                    {
                        return if (user.xPointsConsulted < 10)
                            EvaluationResult.activateAll()
                        else
                            EvaluationResult.upgrade(PlanIdentifier.INFLUENCER)
                    }
                }
                UserPermission.X_POINT_EDIT_AS_CONSULTANT ->
                {
                    return if (userPlan.status != PlanStatus.ACTIVE)
                        EvaluationResult.reactivate(userPlan.identifier)
                    else
                        EvaluationResult.authorized()
                }
                UserPermission.MEONMAP_CREATE ->
                {
                    return if (userPlan.status != PlanStatus.ACTIVE)
                        EvaluationResult.reactivate(userPlan.identifier)
                    else
                        EvaluationResult.authorized()
                }
                UserPermission.MEONMAP_EDIT ->
                {
                    return if (userPlan.status != PlanStatus.ACTIVE)
                        EvaluationResult.reactivate(userPlan.identifier)
                    else
                        EvaluationResult.authorized()
                }
                UserPermission.X_POINT_CONSULT ->
                {
                    if (userPlan.identifier == PlanIdentifier.INFLUENCER)
                        return EvaluationResult.authorized()

                    // This uses the same consulted count and limit as
                    // X_POINT_CREATE_AS_CONSULTANT, so consulting and creating as a consultant are
                    // gated the same way.
                    if (user.xPointsConsulted >= userPlan.maxCreateXPointsAsConsultant)
                    {
                        return if (user.xPointsConsulted < 10)
                            EvaluationResult.activateAll()
                        else
                            EvaluationResult.upgrade(PlanIdentifier.INFLUENCER)
                    }
                }
                UserPermission.RECEIVE_PAID_CALL ->
                {
                    return if (userPlan.status != PlanStatus.ACTIVE)
                        EvaluationResult.reactivate(userPlan.identifier)
                    else
                        EvaluationResult.authorized()
                }
                UserPermission.START_PAID_CHAT ->
                {
                    return if (userPlan.status != PlanStatus.ACTIVE)
                        EvaluationResult.reactivate(userPlan.identifier)
                    else
                        EvaluationResult.authorized()
                }
                UserPermission.RECEIVE_REFERRAL_COMMISSIONS ->
                {
                    // Referral commissions require the INFLUENCER plan; any other active plan is
                    // asked to upgrade to it.
                    return when
                    {
                        userPlan.status != PlanStatus.ACTIVE -> EvaluationResult.reactivate(userPlan.identifier)
                        userPlan.identifier != PlanIdentifier.INFLUENCER -> EvaluationResult.upgrade(PlanIdentifier.INFLUENCER)
                        else -> EvaluationResult.authorized()
                    }
                }
            }

            // Reached when a limit check finds the count still below the plan's maximum, so the
            // user is authorized.
            return EvaluationResult.authorized()
        }
    }
}
