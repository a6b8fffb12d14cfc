package com.example.picencrypt

/**
 * The six scrambles, in the order of the names in SetMethodAndKey's drop-down.
 */
enum class Algorithm {
    TOMATO,
    BLOCK,
    ROW_PIXEL,
    PER_PIXEL,
    PIC_ENCRYPT_ROW,
    PIC_ENCRYPT_ROW_AND_COLUMN
}
