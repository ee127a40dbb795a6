/*
 * Category order record whose equals and hashCode use only cateId and parentId, so two instances
 * with different orders lists compare equal and hash alike.
 */
package com.xiaomi.smarthome.core.home.device_order

data class CateOrder(val cateId: String, val orders: ArrayList<String> = ArrayList(), val parentId: String) : Order {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CateOrder

        if (cateId != other.cateId) return false
        if (parentId != other.parentId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = cateId.hashCode()
        result = 31 * result + parentId.hashCode()
        return result
    }
}
