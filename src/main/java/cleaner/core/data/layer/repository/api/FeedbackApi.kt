/*
 * Sends feedback through a fresh client of type 2, which selects the config/feedback server's base
 * URL.
 */
package cleaner.core.data.layer.repository.api

import com.yk.clear.faster.api.CKSRetrofitClient
import com.yk.clear.faster.bean.FeedCKSbackBean
import com.yk.clear.faster.bean.base.CKSResponse

class FeedbackApi {

    suspend fun feedback(bean: FeedCKSbackBean): CKSResponse<String> = CKSRetrofitClient(2).service.feedback(bean)
}
