/*
 * Crop aspect ratios, matched by number against CropperFragment's "key_ration" argument.
 */
package fragments.cropper

enum class CropperRatio(val number: Int) {
    RATIO_16_9(0),
    RATIO_9_16(1),
    RATIO_1_1(2)
}
