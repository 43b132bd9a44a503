/*
 * Deduplicates atoms so that equal values resolve to one shared instance held in a concurrent map.
 * It also canonicalizes lists of atoms through an interner.
 */
package com.telralix.cat.bomxray.common.text

import com.telralix.cat.bomxray.common.Interner

import java.util.concurrent.ConcurrentHashMap

import mu.KotlinLogging

import org.springframework.stereotype.Component

/**
 * A manager for [Atom] based indexing of string values.
 */
@Component
class AtomManager : Iterable<Atom>
{
    companion object
    {
        private val log = KotlinLogging.logger {}
    }

    private val atoms = ConcurrentHashMap<Atom, Atom>()

    val size get() = atoms.size

    //
    // Atom
    //

    fun findOrCreate(value: String): Atom = findOrCreate(Atom(value))

    /**
     * Lookup always inserts when absent, just like findOrCreate.
     */
    fun get(value: String): Atom = findOrCreate(value)

    /**
     * Returns the stored equal atom if one exists; otherwise it stores and returns the argument.
     * Concurrent callers with equal atoms all receive the same instance.
     */
    fun findOrCreate(value: Atom): Atom = atoms.computeIfAbsent(value) { value }

    fun get(value: Atom): Atom = findOrCreate(value)

    override fun iterator(): Iterator<Atom> = atoms.values.iterator()

    //
    // Lists of Atoms
    //

    private val interned = Interner<List<Atom>>()

    fun intern(atoms: List<Atom>): List<Atom> = interned.intern(atoms)

    /**
     * Each string is replaced by its canonical atom before the list is interned.
     */
    fun listOf(values: List<String>): List<Atom> = intern(values.map { get(it) })
}
