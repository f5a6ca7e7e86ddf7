package cleaner.core.data.layer.repository

import cleaner.core.data.layer.repository.api.FeedbackApi
import com.yk.clear.faster.bean.FeedCKSbackBean
import com.yk.clear.faster.bean.base.ResultData

class FeedbackRepository(private val api: FeedbackApi) {

    /**
     * Success with the server's answer on code 200; its message otherwise; a failed call as Error.
     */
    suspend fun send(bean: FeedCKSbackBean): ResultData<String> {
        return try {
            val response = api.feedback(bean)
            if (response.code == 200) ResultData.Success(response.data) else ResultData.ErrorMessage(response.msg ?: "")
        } catch (e: Exception) {
            ResultData.Error(e)
        }
    }
}
