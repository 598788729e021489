/*
 * Factory interface that yields a new s5.d_2 from a coroutine context plus replay and extra buffer
 * sizes.
 */
package app.flow;

import kotlin.coroutines.CoroutineContext;

/**
 * 可根据上下文和两个整数参数创建新流的接口
 **/
public interface SharedFlowFactory extends s5.d_2 {
    s5.d_2 createSharedFlow(CoroutineContext context, int replay, int extraBufferCapacity);

}
