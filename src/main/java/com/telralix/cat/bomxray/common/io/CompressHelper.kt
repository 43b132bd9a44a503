/*
 * Compresses a file into a format chosen from the output file's extension and reports how much
 * smaller the result is. compressFile resolves the codec first, so an unknown extension throws
 * IllegalArgumentException before the input is checked; a missing input then throws
 * IllegalStateException.
 */
package com.telralix.cat.bomxray.common.io

import com.telralix.cat.bomxray.common.file.FileHelper

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

import mu.KotlinLogging

import org.apache.commons.compress.compressors.CompressorStreamFactory
import org.apache.commons.io.FilenameUtils

object CompressHelper {
    fun compressFile(
            inputFile: File,
            outputFile: File
    ) {
        val compressorName = getCompressorName(outputFile.name)
        log.debug { "Compressor name: $compressorName"}

        check(inputFile.exists()) { "Input file does not exist: $inputFile" }

        if (outputFile.exists()) {
            log.warn { "Overwriting output file: $outputFile" }
        }

        FileHelper.createDirectories(outputFile.parentFile)

        // The compressor is closed before the buffered file stream, so it writes its trailing data
        // before the file is closed.
        BufferedOutputStream(FileOutputStream(outputFile)).use { out ->
            CompressorStreamFactory().createCompressorOutputStream(compressorName, out).use { compressor ->
                log.info { "Compressing ($compressorName) $inputFile -> $outputFile" }
                inputFile.inputStream().use { it.copyTo(compressor) }
            }
        }
    }

    /**
     * E.g. 1000 bytes compressed to 250 gives 0.25; an empty source divides by zero in doubles,
     * giving Infinity or NaN rather than throwing.
     */
    fun compressRatio(sourceFile: File, compressedFile: File): Double {
        val originalSize = sourceFile.length().toDouble()
        val compressedSize = compressedFile.length().toDouble()

        // Calculate the ratio of the compressed size to the original size
        return compressedSize / originalSize
    }

    /**
     * The same example gives 75.0; an output larger than its source gives a negative value.
     */
    fun compressPercent(sourceFile: File, compressedFile: File): Double {
        // Get the ratio of the compressed size to the original size
        val compressionRatio = compressRatio(sourceFile, compressedFile)

        // Convert the ratio to a percentage
        return 100 * (1 - compressionRatio)
    }

    private fun getCompressorName(filename: String): String {
        val extension = FilenameUtils.getExtension(filename)

        // Matching is exact and case-sensitive, so extensions such as "GZ" or "tgz" are rejected.
        return when (extension) {
            "snappy" -> CompressorStreamFactory.SNAPPY_FRAMED
            "z" -> CompressorStreamFactory.Z
            "gz" -> CompressorStreamFactory.GZIP
            "xz" -> CompressorStreamFactory.XZ
            "lzma" -> CompressorStreamFactory.LZMA
            "bzip2" -> CompressorStreamFactory.BZIP2
            else -> throw IllegalArgumentException("Unknown compressor for file extension $extension")
        }
    }

    private val log = KotlinLogging.logger {}
}
