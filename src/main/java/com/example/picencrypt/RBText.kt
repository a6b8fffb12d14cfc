package com.example.picencrypt

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

/**
 * A button label: the symbol, then the text, in one line, each with its own size, colour and weight.
 */
@Composable
fun RBText(
    symbolText: String,
    normalText: String,
    normalTextSize: TextUnit,
    symbolTextSize: TextUnit,
    symbolTextColor: Color,
    normalTextColor: Color,
    symbolTextWeight: FontWeight,
    normalTextWeight: FontWeight
) = Row(verticalAlignment = Alignment.CenterVertically) {
    Text(text = symbolText, fontSize = symbolTextSize, color = symbolTextColor, fontWeight = symbolTextWeight)
    Text(text = normalText, fontSize = normalTextSize, color = normalTextColor, fontWeight = normalTextWeight)
}
