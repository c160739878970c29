package com.example.jumper_health_international.fetalheart.base

/**
 * Declares an empty class with no members, state or behaviour.
 */
class BaseViewModelKt
