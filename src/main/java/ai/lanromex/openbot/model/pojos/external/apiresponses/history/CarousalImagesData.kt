/*
 * Gson model of a nested carousel. The outer object lists Carousel entries, each Carousel lists
 * Button entries, and each Button lists Variable pairs. Every list is nullable, so a missing key
 * yields null rather than an empty list.
 */
package ai.lanromex.openbot.model.pojos.external.apiresponses.history

import com.google.gson.annotations.SerializedName

class CarousalImagesData {
    @SerializedName("name") var name: String? = null
    @SerializedName("carousel_data") var carouselData: List<Carousel>? = null
    @SerializedName("action") var action: String? = null

    class Carousel {
        @SerializedName("image_name") var imageName: String? = null
        @SerializedName("image_data") var imageData: String? = null
        @SerializedName("image_details") var imageDetails: String? = null
        @SerializedName("button_data") var buttonData: List<Button>? = null
    }

    class Button {
        @SerializedName("button_name") var buttonName: String? = null
        @SerializedName("button_type") var buttonType: String? = null
        /**
         * Typed Any, so Gson fills it with whatever JSON shape arrives, such as a map, list,
         * string or number.
         */
        @SerializedName("data") var data: Any? = null
        @SerializedName("variables") var variables: List<Variable>? = null
    }

    class Variable {
        @SerializedName("map_to") var mapTo: String? = null
        @SerializedName("variable") var variable: String? = null
    }
}
