// Stand-in for react-native-video's Source, the video that the JavaScript side asks for.
package com.brentvatne.common.api

class Source
