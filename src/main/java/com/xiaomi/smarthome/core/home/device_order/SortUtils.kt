/*
 * Builds comparators that rank items by where their string key sits in a given order list, placing
 * unlisted keys last with an optional string tie-breaker. It also sorts mutable lists in place
 * without letting a comparator exception escape.
 */
package com.xiaomi.smarthome.core.home.device_order

import android.util.Log

object SortUtils {
    @JvmStatic
    fun <T> safeSort(list: MutableList<T>, comparator: Comparator<T>) {
        // Any exception is only logged.
        try {
            if (list.size > 1) {
                // Sorting into a copy first means a throwing comparator leaves the list untouched,
                // because clear has not run yet; lists of zero or one element are skipped.
                val sorted = list.sortedWith(comparator)
                list.clear()
                list.addAll(sorted)
            }
        } catch (e: java.lang.Exception) {
            Log.d("SortUtils", "sort: error" + list::class.java.simpleName)
        }
    }

    /**
     * 通过预定义的order对给定列表排列
     */
    @JvmStatic
    fun stringComparator(order: List<String>): Comparator<String> {
        // With order [b, a], the list [d, a, c, b] sorts to [b, a, c, d], with unlisted strings
        // ordered among themselves by value.
        return typeComparator<String>(order, {it}, {it})
    }

    /**
     * order中是根据keySelector提取的key来排序的，所以order只需提供keySelector提取出的key即可。
     */
    @JvmStatic
    fun <T> typeComparator(
        order: List<String>,
        keySelector: (t: T) -> String,
        selector: ((t: T) -> String)? = null
    ): Comparator<T> {
        // Duplicate keys keep their last index, so [a, b, a] maps a to 2 and b to 1.
        val orderValuePair = order.withIndex().map {
            it.value to it.index
        }.toMap()
        val c =  Comparator<T> {
                o1, o2 ->
            val p1 = orderValuePair[keySelector(o1)] ?: Int.MAX_VALUE
            val p2 = orderValuePair[keySelector(o2)] ?: Int.MAX_VALUE
            p1.compareTo(p2)
        }

        // Without a selector, tied items keep their relative order, since sortedWith is stable.
        return if (selector == null) {
            c
        } else {
            c.thenComparator { a, b ->
                compareValues(selector(a), selector(b))
            }
        }
    }


    /**
     * 通过预定义的order对给定列表排列
     * order数据类型和待排序数据类型不一致
     * orderMapper用来处理两种类型转换，转换为相同格式才可以代入typeComparator的string类型后续比较
     */
    @JvmStatic
    fun <T, R> typeTypeComparator(
        targetMapperKey: (t: T) -> String,
        order: List<R>,
        orderMapperKey: (r: R) -> String,
        fallbackSelector: (t: T) -> String
    ): Comparator<T> {
        // Order elements are first turned into string keys; fallbackSelector then breaks ties.
        return this.typeComparator(order.map {
            orderMapperKey(it)
        }, targetMapperKey, fallbackSelector)
    }
}
