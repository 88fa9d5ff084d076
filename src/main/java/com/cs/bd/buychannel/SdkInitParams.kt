/*
 * Carries SDK start-up settings built through the nested Builder, whose chainable setters each
 * return the builder; the private constructor makes build() the only way to create one.
 */
package com.cs.bd.buychannel

class SdkInitParams private constructor(builder: Builder) {
    class Builder {
        var adwordsGdnCampaignIds: List<String>? = null
        var funId = 0
        var taDistinctId: String? = null
        var taAccountId: String? = null

        fun adwordsGdnCampaignIds(adwordsGdnCampaignIds: List<String>?): SdkInitParams.Builder {
            this.adwordsGdnCampaignIds = adwordsGdnCampaignIds
            return this
        }

        fun funId(funId: Int): SdkInitParams.Builder {
            this.funId = funId
            return this
        }

        fun taDistinctId(v: String): SdkInitParams.Builder {
            this.taDistinctId = v
            return this
        }

        fun build(): SdkInitParams {
            return SdkInitParams(this)
        }
    }

    val adwordsGdnCampaignIds: List<String>?
    val taDistinctId: String?
    val funId: Int

    /**
     * Values are read once here, so later builder changes don't reach this instance; an unset
     * funId stays 0 and the other fields null.
     */
    init {
        adwordsGdnCampaignIds = builder.adwordsGdnCampaignIds
        taDistinctId = builder.taDistinctId
        funId = builder.funId
    }
}
