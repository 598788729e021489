/*
 * A job node lives either alone as the job's state or inside a lock-free list held by that state,
 * and dispose removes it from whichever place it holds. dispose reads job.state in a loop. It
 * retries compare-and-set on either the job state or this node's next pointer until it succeeds or
 * sees a state that needs no action.
 */
package coroutine

import u5.LockFreeLinkedListNode
import u5.RemovedNode

/**
 * 作业节点：挂在作业的节点链表上，释放时从作业中摘除
 */
abstract class JobNode  : LockFreeLinkedListNode() ,
    DisposableHandle,
    NodeList, Function1<Throwable, Unit> {

    /**
     * Must be set before dispose or toString reads it, or lateinit throws.
     */
    lateinit var job: Job // 与此节点关联的作业

    // 被子类重写
    abstract fun onCancelled(cause: Throwable?)

    // 是否活跃
    final override val isActive: Boolean get() = true

    /**
     * A lone node has no list head of its own.
     */
    override val list: NodeListHead? get() = null

    final override fun dispose() {
        val job = this.job
        while (true) {
            val state = job.state
            if (state !is JobNode) {
                // 作业状态持有节点列表时，把本节点从链表中摘除
                if (state is NodeList && state.list != null) {
                    // Removal marks this node by swapping its next pointer for a RemovedNode that
                    // wraps the successor, reusing one already cached on the successor, and then
                    // calls completeRemoval. A next that is already a RemovedNode, or that points
                    // back to this node, leaves nothing to unlink.
                    while (true) {
                        val next = this.next
                        if (next is RemovedNode) {
                            next.ref
                            return
                        }
                        if (next === this) {
                            return
                        }
                        val nextNode = next as LockFreeLinkedListNode
                        val removedRefUpdater = LockFreeLinkedListNode.removedRefUpdater
                        var removed = removedRefUpdater.get(nextNode) as RemovedNode?
                        if (removed == null) {
                            removed = RemovedNode(nextNode)
                            removedRefUpdater.lazySet(nextNode, removed)
                        }
                        do {
                            val nextUpdater = LockFreeLinkedListNode.nextUpdater
                            if (nextUpdater.compareAndSet(this, next, removed)) {
                                nextNode.completeRemoval()
                                return
                            }
                        } while (nextUpdater.get(this) === next)
                    }
                }
                return
            }
            // A different single node holds the state, so this node is not attached there and
            // nothing is done.
            if (state !== this) {
                break
            }
            // 作业状态就是本节点时，将状态重置为空状态
            val empty = DebugUtils.EMPTY_STATE
            // Resets the state to empty by compare-and-set; if the state changed in the meantime,
            // the outer loop reads it again.
            do {
                val stateUpdater = Job.stateUpdater
                if (stateUpdater.compareAndSet(job, state, empty)) {
                    return
                }
            } while (stateUpdater.get(job) === state)
        }
    }

    final override fun toString(): String = "${javaClass.simpleName}@${DebugUtils.hexAddress(this)}[job@${DebugUtils.hexAddress(job)}]"
}
