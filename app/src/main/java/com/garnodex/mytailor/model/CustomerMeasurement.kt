/*
 * Serves as the one object passed between the order screens in navigation bundles, hence
 * Serializable, and as the Gson model of an order. Every field is a String that defaults to empty,
 * and amounts are kept as text. Every constructor parameter has a default, so a no-argument
 * constructor exists; a key missing from the JSON keeps its empty default. Each of the four paired
 * values has one backing field, which Gson fills. The alias beside it has no backing field, so
 * Gson neither reads nor writes the alias, yet reading or writing either name reaches the same
 * value.
 */
package com.garnodex.mytailor.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One order's measurements and order details, as the measurement screens fill them in and the
 * server returns them. JSON keys are the request keys. The screens and garment types use two names
 * for some values (shoulders/shoulder, hips/hip, sleeveLength/sleevesLength,
 * backNeckDepth/backNeakDepth): each pair is one value, read from either key. localClothType is
 * the garment type of the screen that filled it in.
 */
class CustomerMeasurement(@SerializedName("amount") var amount: String = "") : Serializable {
    @SerializedName("order_id")
    var orderId: String = ""

    @SerializedName("created_date")
    var createdDate: String = ""

    @SerializedName("advance_amount")
    var advanceAmount: String = ""

    @SerializedName("delivery_date")
    var deliveryDate: String = ""

    /**
     * Holds the cloth entered on the information screen, such as Silk. It is separate from
     * localClothType.
     */
    @SerializedName("cloth_type")
    var cloth_type: String = ""

    @SerializedName("comment")
    var comment: String = ""

    @SerializedName("qty")
    var qty: String = ""

    @SerializedName("pant_qty")
    var pantQty: String = ""

    @SerializedName("shirt_qty")
    var shirtQty: String = ""

    @SerializedName("cut_belt")
    var cutBelt: String = ""

    @SerializedName("long_belt")
    var longBelt: String = ""

    @SerializedName("side_pocket")
    var sidePocket: String = ""

    @SerializedName("side_cross_pocket")
    var sideCrossPocket: String = ""

    @SerializedName("without_plit")
    var withoutPlit: String = ""

    @SerializedName("plit")
    var plit: String = ""

    @SerializedName("back_pocket")
    var backPocket: String = ""

    @SerializedName("watch_pocket")
    var watchPocket: String = ""

    @SerializedName("out_seam")
    var outSeam: String = ""

    @SerializedName("in_seam")
    var inSeam: String = ""

    @SerializedName("crotch_rise_inch")
    var crotchRiseInch: String = ""

    @SerializedName("leg_opening")
    var legOpening: String = ""

    @SerializedName("chest_front")
    var chestFront: String = ""

    @SerializedName("hips_front")
    var hipsFront: String = ""

    @SerializedName("waistcoat_length")
    var waistcoatLength: String = ""

    @SerializedName("shirt_length")
    var shirtLength: String = ""

    @SerializedName("sleeves_round")
    var sleevesRound: String = ""

    @SerializedName("shoulder_full_length")
    var shoulderFullLength: String = ""

    @SerializedName("front_neck_depth")
    var frontNeckDepth: String = ""

    @SerializedName("blouse_length")
    var blouseLength: String = ""

    /**
     * sleeve is its own key and is not linked to sleeveLength.
     */
    @SerializedName("sleeve")
    var sleeve: String = ""

    /**
     * armHole and arm_hole are two separate values under different keys; setting one leaves the
     * other unchanged.
     */
    @SerializedName("armhole")
    var armHole: String = ""

    @SerializedName("arm_hole")
    var arm_hole: String = ""

    @SerializedName("around_bust")
    var aroundBust: String = ""

    @SerializedName("neak_to_shoulder")
    var neakToShoulder: String = ""

    @SerializedName("upper_waist")
    var upperWaist: String = ""

    @SerializedName("around_armholes")
    var aroundArmholes: String = ""

    @SerializedName("around_arms")
    var aroundArms: String = ""

    @SerializedName("waist_to_ankle_length")
    var waistToAnkleLength: String = ""

    @SerializedName("full_body_height")
    var fullBodyHeight: String = ""

    @SerializedName("dress_length")
    var dressLength: String = ""

    @SerializedName("neckline")
    var neckline: String = ""

    @SerializedName("upper_bust")
    var upperBust: String = ""

    @SerializedName("chest_bust")
    var chestBust: String = ""

    @SerializedName("stomach")
    var stomach: String = ""

    @SerializedName("thigh")
    var thigh: String = ""

    @SerializedName("knee")
    var knee: String = ""

    @SerializedName("calf")
    var calf: String = ""

    @SerializedName("ankle_hem")
    var ankleHem: String = ""

    @SerializedName("gown_length")
    var gownLength: String = ""

    @SerializedName("upper_chest")
    var upperChest: String = ""

    @SerializedName("chest")
    var chest: String = ""

    @SerializedName("waist")
    var waist: String = ""

    @SerializedName("overarm")
    var overarm: String = ""

    @SerializedName("neck")
    var neck: String = ""

    @SerializedName("bicep")
    var bicep: String = ""

    @SerializedName("wrist")
    var wrist: String = ""

    /**
     * Parsing accepts either shoulders or shoulder and stores the value here; writing always uses
     * the key shoulders. For example, {"shoulder":"15"} reads as shoulders 15 and is written back
     * as "shoulders":"15".
     */
    @SerializedName(value = "shoulders", alternate = ["shoulder"])
    var shoulders: String = ""
    /**
     * Reads and writes shoulders, so a screen using either name sees the same value.
     */
    var shoulder: String
        get() = shoulders
        set(value) {
            shoulders = value
        }

    /**
     * Parsing takes hips or hip; output always uses hips, and the hip alias below reads the same
     * field.
     */
    @SerializedName(value = "hips", alternate = ["hip"])
    var hips: String = ""
    var hip: String
        get() = hips
        set(value) {
            hips = value
        }

    /**
     * A response with sleeves_length still fills this field; serializing always writes
     * sleeve_length.
     */
    @SerializedName(value = "sleeve_length", alternate = ["sleeves_length"])
    var sleeveLength: String = ""
    var sleevesLength: String
        get() = sleeveLength
        set(value) {
            sleeveLength = value
        }

    /**
     * back_neak_depth is accepted only when parsing; output always uses back_neck_depth.
     */
    @SerializedName(value = "back_neck_depth", alternate = ["back_neak_depth"])
    var backNeckDepth: String = ""
    var backNeakDepth: String
        get() = backNeckDepth
        set(value) {
            backNeckDepth = value
        }

    /**
     * It has no SerializedName, so Gson uses the field name localClothType as its JSON key.
     */
    var localClothType: String = ""
}
