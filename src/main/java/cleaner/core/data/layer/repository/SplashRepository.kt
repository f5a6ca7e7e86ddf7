/*
 * Holds a private FeedbackApi and declares nothing else.
 */
package cleaner.core.data.layer.repository

import cleaner.core.data.layer.repository.api.FeedbackApi

class SplashRepository(private val api: FeedbackApi)
