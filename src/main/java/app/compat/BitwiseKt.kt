// InlineOnly is internal to the standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.compat

import kotlin.internal.InlineOnly

/**
 * Widens both bytes to Int, ANDs them, and truncates back; the low eight bits match a direct byte
 * AND.
 */
@InlineOnly
@SinceKotlin("1.1")
private inline fun andByte(a: Byte, b: Byte): Byte = (a.toInt() and b.toInt()).toByte()

@InlineOnly
@SinceKotlin("1.1")
private inline fun andShort(a: Short, b: Short): Short = (a.toInt() and b.toInt()).toShort()

/**
 * inv on the widened Int flips all 32 bits, and toByte keeps the low eight, so 0x0F becomes 0xF0
 * (-16).
 */
@InlineOnly
@SinceKotlin("1.1")
private inline fun invByte(a: Byte): Byte = a.toInt().inv().toByte()

@InlineOnly
@SinceKotlin("1.1")
private inline fun invShort(a: Short): Short = a.toInt().inv().toShort()

@InlineOnly
@SinceKotlin("1.1")
private inline fun orByte(a: Byte, b: Byte): Byte = (a.toInt() or b.toInt()).toByte()

@InlineOnly
@SinceKotlin("1.1")
private inline fun orShort(a: Short, b: Short): Short = (a.toInt() or b.toInt()).toShort()

/**
 * Same widen-operate-truncate path, where sign extension of negative inputs only touches the
 * discarded high bits.
 */
@InlineOnly
@SinceKotlin("1.1")
private inline fun xorByte(a: Byte, b: Byte): Byte = (a.toInt() xor b.toInt()).toByte()

@InlineOnly
@SinceKotlin("1.1")
private inline fun xorShort(a: Short, b: Short): Short = (a.toInt() xor b.toInt()).toShort()
