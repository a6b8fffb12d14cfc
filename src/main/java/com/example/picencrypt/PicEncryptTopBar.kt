/*
 * Material 3 top app bar whose title and navigation icon come from the caller, with one info icon
 * as its only action. Tapping that icon toggles the shared isShowInfo state, so the same tap both
 * shows and hides whatever reads it.
 */
package com.example.picencrypt

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The opt-in is needed because this TopAppBar is marked experimental; the icon's content
 * description is passed as null.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PicEncryptTopBar(
    isShowInfo: MutableState<Boolean>,
    title: @Composable () -> Unit,
    navigationIcon: @Composable () -> Unit
) = TopAppBar(title = title,
    navigationIcon = navigationIcon,
    actions = {
        Icon(
            Icons.Default.Info,
            null,
            Modifier
                .padding(horizontal = 15.dp)
                .clickable { isShowInfo.value = !isShowInfo.value })
    })
