/*
 * Subclasses the AndroidX FileProvider without adding or overriding any behavior.
 */
package entities.providers

import androidx.core.content.FileProvider

class CustomFileProvider : FileProvider() {

}
