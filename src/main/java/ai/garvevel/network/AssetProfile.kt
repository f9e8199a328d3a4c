/*
 * Carries the fields of an asset from the caller into the create and update requests.
 * AssetJobsTest shows the same profile producing custom_id, name, description and attributes on
 * create, but only the last three on update. The nested Builder is filled through chained setters,
 * and build hands that builder to the constructor, which reads its four values once.
 */
package ai.garvevel.network

/**
 * The fields of an asset that create and update send. Defaults give empty strings and no
 * attributes.
 */
class AssetProfile(builder: Builder) {
    val customId: String = builder.customId
    val name: String = builder.name
    val description: String = builder.description
    val attributes: Map<String, String> = builder.attributes

    class Builder {
        var customId = ""
        var name = ""
        var description = ""
        var attributes: Map<String, String> = emptyMap()

        fun setCustomId(customId: String): Builder {
            this.customId = customId
            return this
        }

        fun setName(name: String): Builder {
            this.name = name
            return this
        }

        fun setDescription(description: String): Builder {
            this.description = description
            return this
        }

        fun setAttributes(attributes: Map<String, String>): Builder {
            this.attributes = attributes
            return this
        }

        /**
         * Setter calls made after build do not change a profile already built, since the
         * constructor copied the values into vals. The attributes map itself is the same object,
         * not a copy.
         */
        fun build(): AssetProfile {
            return AssetProfile(this)
        }
    }
}
