/*
 * Carousel display model: a container lists ICarousalData cards holding decoded Bitmaps, and each
 * card lists buttons whose variables pair mapTo with variable.
 */
package ai.lanromex.openbot.model.pojos.internal.history

import android.graphics.Bitmap

class ICarousalDataContainer(val name: String?, val carousalImagesData: List<ICarousalData>?, val action: String?)

class ICarousalData(val name: String?, val image: Bitmap?, val imageDetails: String?, val buttonData: List<ICarousalButtonData>?)

class ICarousalButtonData(
    val buttonName: String?, val buttonType: String?, val data: Any?, val variables: List<ICarousalButtonVariable>?)

class ICarousalButtonVariable(val mapTo: String?, val variable: String?)
