/*
 * The app's image-loading module: TopGoUtils stands as its Glide module base (applyOptions,
 * registerComponents); the app keeps Glide's defaults.
 */
package com.bytedance.topgo.image

import unnamed.TopGoUtils

class CorpLinkGlideModule : TopGoUtils()
