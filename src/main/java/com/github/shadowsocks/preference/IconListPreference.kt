package com.github.shadowsocks.preference

/**
 * A list preference whose entries show icons; its dialog opens as a bottom sheet.
 */
class IconListPreference
