/*
 * Holds the reseller catalogue as shared companion-object state: the selectable service types, the
 * subset offered for discovery, and four subscription plans. When the class loads, the service
 * list comes from a saved "services" file if one can be read, else from the bundled raw list, and
 * any plans saved in a "plans" file replace the built-in defaults. updateData applies server
 * ResellerData, rebuilding both and writing them back to private files so the next launch restores
 * them. Declaration order matters, because companion properties and the init block run top to
 * bottom.
 */
package core.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import core.MyArea

import entities.data.reseller.CategoryWrapperData
import entities.data.reseller.ResellerData
import entities.data.reseller.ResellerPlanData

import java.io.FileWriter
import java.io.InputStreamReader

import eltavex.models.MeOnMapService

import net.talrolor.xmap.R

import subscriptions.PlanIdentifier
import subscriptions.PlanInfo

import utils.FileUtil

internal class Reseller {
    companion object {
        /**
         * Parsed once from the bundled all_service_types resource, unfiltered and without the
         * custom and none entries that services() appends.
         */
        internal val allServices: List<MeOnMapService> = this.allServices()
        /**
         * Built on first access, mapping each service type to its display name; if a type repeats,
         * the name of the last occurrence wins.
         */
        private val allServicesMap by lazy {
            val servicesMap = hashMapOf<String, String>()

            for (service in this.allServices) {
                servicesMap[service.type] = service.name
            }

            servicesMap
        }

        /**
         * Must be declared before discoverServices, whose initializer reads this list through
         * services(); if the two were swapped, that filter would run on a list not yet assigned.
         */
        private var services: List<MeOnMapService> = this.anyServices()
        private var discoverServices: List<MeOnMapService> = this.anyDiscoverServices()

        /**
         * updateServices assigns a new list rather than editing this one, so a caller holding an
         * earlier result keeps the old contents.
         */
        fun services(): List<MeOnMapService> {
            return services
        }
        fun discoverServices(): List<MeOnMapService> {
            return discoverServices
        }


        /**
         * Services are updated and saved before plans, so if the plans step throws, the new
         * services stay in memory and on disk.
         */
        fun updateData(data: ResellerData) {
            this.updateServices(data.allServiceCategories)
            this.updatePlans(data.plans)
        }


//        Reseller Plans

        private var starterPlan = PlanInfo(
            PlanIdentifier.STARTER,
            PlanIdentifier.STARTER.title,
            "FREE",
            "",
            "$50",
            arrayOf(
                PlanInfo.Included("Manage Businesses, POIs, Virtual Stores", true),
                PlanInfo.Included("Register as a Service Provider", true),
                PlanInfo.Included("Add Events", true),
                PlanInfo.Included("Receive Cost-Per-Minute Calls", true),
                PlanInfo.Included("Cost-Per-Minute Private Chats", true),
                PlanInfo.Included("Receive Referral Commissions", false),
                PlanInfo.Included("XPoints to manage as Consultant", false),
                PlanInfo.Included("XPoints allowed to OWN", true, "5"),
                PlanInfo.Included("Technical Support", true, "Email"),
            ),
            arrayOf(
                PlanInfo.Required("Rate or Reviews per month", "5"),
            ),
        )
        /**
         * Like the starter plan, these defaults are vars so updatePlans can swap in server or
         * saved versions; their feature rows follow the same order createPlanInfo builds.
         */
        private var professionalPlan = PlanInfo(
            PlanIdentifier.PROFESSIONAL,
            "Professional",
            "$50",
            "per month",
            "$50",
            arrayOf(
                PlanInfo.Included("Manage Businesses, POIs, Virtual Stores", true),
                PlanInfo.Included("Register as a Service Provider", true),
                PlanInfo.Included("Add Events", true),
                PlanInfo.Included("Receive Cost-Per-Minute Calls", true),
                PlanInfo.Included("Cost-Per-Minute Private Chats", true),
                PlanInfo.Included("Receive Referral Commissions", false),
                PlanInfo.Included("XPoints to manage as Consultant", false),
                PlanInfo.Included("XPoints allowed to OWN", true, "25"),
                PlanInfo.Included("Technical Support", true, "Email"),
            ),
            arrayOf(
                PlanInfo.Required("Subscription Payment", "$50/month"),
            ),
        )
        private var businessPlan = PlanInfo(
            PlanIdentifier.BUSINESS,
            "Business",
            "$150",
            "per month",
            "$50",
            arrayOf(
                PlanInfo.Included("Manage Businesses, POIs, Virtual Stores", true),
                PlanInfo.Included("Register as a Service Provider", true),
                PlanInfo.Included("Add Events", true),
                PlanInfo.Included("Receive Cost-Per-Minute Calls", true),
                PlanInfo.Included("Cost-Per-Minute Private Chats", true),
                PlanInfo.Included("Receive Referral Commissions", false),
                PlanInfo.Included("XPoints to manage as Consultant", false),
                PlanInfo.Included("XPoints allowed to OWN", true, "100"),
                PlanInfo.Included("Technical Support", true, "Dedicated/Calls"),
            ),
            arrayOf(
                PlanInfo.Required("Subscription Payment", "$150/month"),
            ),
        )
        private var influencerPlan = PlanInfo(
            PlanIdentifier.INFLUENCER,
            "Influencer",
            "$100",
            "one-time setup",
            "",
            arrayOf(
                PlanInfo.Included("Manage Businesses, POIs, Virtual Stores", true),
                PlanInfo.Included("Register as a Service Provider", true),
                PlanInfo.Included("Add Events", true),
                PlanInfo.Included("Receive Cost-Per-Minute Calls", true),
                PlanInfo.Included("Cost-Per-Minute Private Chats", true),
                PlanInfo.Included("Receive Referral Commissions", true),
                PlanInfo.Included("XPoints to manage as Consultant", true, "Unlimited"),
                PlanInfo.Included("XPoints allowed to OWN", true, "5"),
                PlanInfo.Included("Technical Support", true, "Dedicated/Calls"),
            ),
            arrayOf(
                PlanInfo.Required("Rate or Reviews per month", "25"),
                PlanInfo.Required("New Referrals per month", "5"),
            ),
        )

        /**
         * Runs after the four default plans are set, because companion members initialize in
         * textual order; placed above them, the defaults would overwrite the restored plans.
         */
        init {
            // Restore plans saved by a previous update
            val plansFile = FileUtil.privateResellerFilePath("plans")

            if (plansFile.exists()) {
                // A read or parse failure, or an empty file, keeps the default plans.
                val plans = try {
                    plansFile.inputStream().use { Gson().fromJson<List<ResellerPlanData>?>(InputStreamReader(it, Charsets.UTF_8), object : TypeToken<List<ResellerPlanData>>(){}.type) }
                } catch (_: Exception) {
                    null
                }
                // Restoring goes through updatePlans, which also rewrites the same file with the
                // list just read.
                if (plans != null) {
                    this.updatePlans(plans)
                }
            }
        }

        /**
         * The when is exhaustive over the enum, so a new PlanIdentifier value needs a branch here,
         * in updatePlans and in createPlanInfo.
         */
        fun planFor(identifier: PlanIdentifier): PlanInfo {
            return when (identifier) {
                PlanIdentifier.STARTER -> this.starterPlan
                PlanIdentifier.PROFESSIONAL -> this.professionalPlan
                PlanIdentifier.BUSINESS -> this.businessPlan
                PlanIdentifier.INFLUENCER -> this.influencerPlan
            }
        }


        private fun updatePlans(plans: List<ResellerPlanData>) {
            // Only ids present in the list are replaced and the others keep their current plan; if
            // an id repeats, the last entry wins.
            for (planData in plans) {
                val plan = this.createPlanInfo(planData)
                when (planData.id) {
                    PlanIdentifier.STARTER -> this.starterPlan = plan
                    PlanIdentifier.PROFESSIONAL -> this.professionalPlan = plan
                    PlanIdentifier.BUSINESS -> this.businessPlan = plan
                    PlanIdentifier.INFLUENCER -> this.influencerPlan = plan
                }
            }


            // The raw ResellerPlanData list is saved rather than the built PlanInfo, so a restart
            // rebuilds through createPlanInfo and restores only the ids in this latest list.
            val file = FileUtil.privateResellerFilePath("plans")

            file.delete()

            val writer = FileWriter(file)
            Gson().toJson(plans, writer)
            writer.close()
        }

        private fun createPlanInfo(planData: ResellerPlanData): PlanInfo {
            // A requirement row is added only for a positive count, reviews first: 25 reviews and
            // 5 referees give two rows, while 0 and 0 give none.
            val required: MutableList<PlanInfo.Required> = emptyList<PlanInfo.Required>().toMutableList()
            if (planData.numberOfReviewsRequired > 0) {
                required.add(PlanInfo.Required("Rate or Reviews per month", planData.numberOfReviewsRequired.toString()))
            }
            if (planData.numberOfRefereesRequired > 0) {
                required.add(PlanInfo.Required("New Referrals per month", planData.numberOfRefereesRequired.toString()))
            }

            // Any non-positive amount shows FREE; a positive Double keeps its decimal form, so
            // 150.0 becomes "$150.0".
            val price = if (planData.amount > 0.0) "$${planData.amount}" else "FREE"
            val reactivation = if (planData.reactivationFee > 0.0) "$${planData.reactivationFee}" else ""
            // Traced: an amount of 0.0 gives "", 50.0 monthly gives "per month", 100.0 not monthly
            // gives "one-time setup", and a negative amount that is not monthly gives "".
            val period: String = if (planData.amount == 0.0) "" else if (planData.isMonthlyPayment) "per month" else if (planData.amount > 0) "one-time setup" else ""

            // Referral commissions depend only on the plan id, not on any field of the data.
            val canReferral = planData.id == PlanIdentifier.INFLUENCER

            val canConsultant = planData.maxCreateXPointsAsConsultant > 0
            // Limits above 1000000 display as Unlimited: 2000000 shows "Unlimited" and 25 shows
            // "25", while 0 or less marks the row as not included with an empty value.
            val maxXPointsAsConsultant = if (canConsultant) if (planData.maxCreateXPointsAsConsultant > 1000000) "Unlimited" else planData.maxCreateXPointsAsConsultant.toString() else ""
            val canOwn = planData.maxCreateXPoints > 0
            val maxXPointsAsOwner = if (canOwn) if (planData.maxCreateXPoints > 1000000) "Unlimited" else planData.maxCreateXPoints.toString() else ""

            // The support level is fixed by id, so server data cannot change it.
            val supportLevel = when (planData.id) {
                PlanIdentifier.STARTER -> "Email"
                PlanIdentifier.PROFESSIONAL -> "Email"
                PlanIdentifier.BUSINESS -> "Dedicated/Calls"
                PlanIdentifier.INFLUENCER -> "Dedicated/Calls"
            }

            // The feature rows keep the labels and order of the defaults above, and the first five
            // are included for every plan.
            return PlanInfo(
                planData.id,
                planData.name,
                price,
                period,
                reactivation,
                arrayOf(
                    PlanInfo.Included("Manage Businesses, POIs, Virtual Stores", true),
                    PlanInfo.Included("Register as a Service Provider", true),
                    PlanInfo.Included("Add Events", true),
                    PlanInfo.Included("Receive Cost-Per-Minute Calls", true),
                    PlanInfo.Included("Cost-Per-Minute Private Chats", true),
                    PlanInfo.Included("Receive Referral Commissions", canReferral),
                    PlanInfo.Included("XPoints to manage as Consultant", canConsultant, maxXPointsAsConsultant),
                    PlanInfo.Included("XPoints allowed to OWN", canOwn, maxXPointsAsOwner),
                    PlanInfo.Included("Technical Support", true, supportLevel),
                ),
                required.toTypedArray(),
            )
        }


//        Services

        private fun updateServices(serviceCategories: List<CategoryWrapperData>) {
            val file = FileUtil.privateResellerFilePath("services")

            // An empty category list resets to the defaults: the file is deleted first, so
            // anyServices falls back to the bundled list instead of reading the old save again.
            if (serviceCategories.isEmpty()) {
                file.delete()
                services = this.anyServices()
                discoverServices = this.services.filter {
                    it.type != "none" && it.type != "custom"
                }

                return
            }

            // Server entries with the ids none or custom are dropped, so each of those appears
            // only once, at the end of the list.
            val list: MutableList<MeOnMapService> = serviceCategories.filter {
                it.id != "none" && it.id != "custom"
            }.map {
                // Server categories pass null as the third argument, while the two fixed entries
                // pass false.
                MeOnMapService(it.id, it.name, null)
            }.toMutableList()
            list.add(MeOnMapService("custom", "Custom", false))
            list.add(MeOnMapService("none", "None", false))

            this.services = list

            this.discoverServices = this.services.filter {
                it.type != "none" && it.type != "custom"
            }


            // The saved list includes custom and none; anyServices strips them on load and appends
            // them again, so they never repeat.
            val writer = FileWriter(file)
            Gson().toJson(this.services, writer)
            writer.close()
        }

        private fun anyServices(): MutableList<MeOnMapService> {
            // Any exception while locating, reading, parsing or filtering the saved file yields
            // null, which selects the bundled list.
            val remoteList = {
                try {
                    val file = FileUtil.privateResellerFilePath("services")

                    if (file.exists()) {
                        val result = file.inputStream().use { Gson().fromJson<List<MeOnMapService>>(InputStreamReader(it, Charsets.UTF_8), object : TypeToken<ArrayList<MeOnMapService>>(){}.type) }
                            .filter {
                                it.type != "none" && it.type != "custom"
                            }

                        result.toMutableList()
                    } else {
                        null
                    }
                } catch (_: Exception) {
                    null
                }
            }

            // There is no try here, so a failure reading the bundled resource is not caught by
            // this method.
            val localList = {
                val rawInput = MyArea.myArea.resources.openRawResource(R.raw.meonmap_types)
                val result = rawInput.use { Gson().fromJson<List<MeOnMapService>>(InputStreamReader(it), object : TypeToken<ArrayList<MeOnMapService>>(){}.type) }
                    .filter {
                        it.type != "none" && it.type != "custom"
                    }

                result.toMutableList()
            }

            // Prefer the saved reseller list, fall back to the bundled one
            val list: MutableList<MeOnMapService> = remoteList() ?: localList()

            // Appended after either source has been filtered, so the result always ends with
            // custom, then none.
            list.add(MeOnMapService("custom", "Custom", false))
            list.add(MeOnMapService("none", "None", false))

            return list
        }
        /**
         * Reads services() at call time; at class load that is the list just built by anyServices.
         */
        private fun anyDiscoverServices(): List<MeOnMapService> {
            return this.services().filter {
                it.type != "none" && it.type != "custom"
            }
        }

        /**
         * This read uses the platform default charset, while the read of the saved services file
         * in anyServices names UTF-8.
         */
        private fun allServices(): List<MeOnMapService> {
            val rawInputs = MyArea.myArea.resources.openRawResource(R.raw.all_service_types)
            return rawInputs.use { Gson().fromJson<List<MeOnMapService>>(InputStreamReader(it), object : TypeToken<List<MeOnMapService>>(){}.type) }
        }
    }
}
