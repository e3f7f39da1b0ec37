/*
 * Animates wind as moving particles on a Mapbox map through the CustomLayerHost callbacks.
 * initialize builds an offscreen framebuffer with two textures and three shader programs, and
 * render runs every frame. While controlList[0] is 0 and the camera is unchanged, a frame shows
 * the particle texture on the map, moves one particle per grid cell by the wind of the cell it is
 * in, draws it into that texture, then writes a faded copy into the other texture and swaps their
 * ids. Otherwise render resets the particles, rebuilds the lookup maps from projected coordinates
 * to grid indices and clears the texture. Particle arrays, lookup maps, the last view and timing
 * live in the companion object, so all instances share them.
 */
package app.aero.chart

import android.opengl.GLES20
import android.util.Log
import app.astro.GridCell
import com.mapbox.geojson.Point
import com.mapbox.maps.CustomLayerHost
import com.mapbox.maps.CustomLayerRenderParameters
import com.mapbox.maps.MapboxLogger
import com.mapbox.maps.MercatorCoordinate
import com.mapbox.maps.Projection
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.NavigableMap
import java.util.TreeMap
import kotlin.math.abs
import kotlin.math.pow

/**
 * Constructing it issues no GL calls; textures, programs and particle arrays exist only after
 * initialize. width and height become the pixel size of both offscreen textures. particleCount
 * must be at least gridRows * gridColumns, because updateAndDrawParticles walks one particle per
 * grid cell through arrays sized by particleCount.
 */
class ParticleWindLayer(
    width: Float,
    height: Float,
    particles2DList: List<List<GridCell>>,
    particleCount: Int,
    controllList: MutableList<Int>
) : CustomLayerHost {

    /**
     * Truncated from the Float arguments, e.g. 1080.7 becomes 1080; read only when initialize
     * creates the textures, so later viewport changes do not resize them.
     */
    private var framebufferWidth: Int
    private var framebufferHeight: Int

    /**
     * One-element arrays so glGenFramebuffers and glGenTextures can write the new id into slot 0.
     */
    private val framebufferId = IntArray(1)
    /**
     * colorTextureId is the texture drawTrail shows and drawFade samples; spareTextureId is the
     * one drawFade writes, and the two ids trade places at the end of every fade pass.
     */
    private val colorTextureId = IntArray(1)
    private val spareTextureId = IntArray(1)

    /**
     * Each of the four buffers is 6 * 2 * 4 = 48 bytes: six vertices of two floats, matching the
     * two-triangle quad from computeQuad and the 12-entry texture coordinate arrays; native byte
     * order matches what GL reads from direct buffer memory.
     */
    private val trailVertexBuffer: FloatBuffer
    private val fadeVertexBuffer: FloatBuffer
    private val trailTexCoordBuffer: FloatBuffer
    private val fadeTexCoordBuffer: FloatBuffer

    /**
     * 0 until initialize has run its body, 1 after; contextLost and deinitialize set it back to 0.
     */
    private var initialized = 0
    // internal grid table, that store informaction about wind U V direction and speed ( without particle ages )
    private val gridPoints: List<List<GridCell>>
    private val particleCount: Int

    // grid size information
    private val gridRows: Int
    /**
     * The inner index runs along latitude and the outer index along longitude, as render derives
     * latJitter from gridPoints[0] and lonJitter from the first cell of each outer list. Inner
     * lists are indexed up to gridColumns - 1, so each must be at least as long as the first.
     */
    private val gridColumns: Int

    /**
     * Random offset span in degrees for respawned particles; starts at 0.125 and is replaced by
     * render with the grid spacing, e.g. a 10 degree latitude span over 40 columns gives 0.25.
     */
    private var latJitter = 0.125
    private var lonJitter = 0.125

    /**
     * The caller's list object, not a copy: the caller may write it between frames, and render
     * writes index 0 back to 0 after each frame.
     */
    private val controlList: MutableList<Int>

    // Point shader
    private var pointProgram = 0
    // id of separate shaders
    private var pointVertexShader = 0
    private var pointFragmentShader = 0
    /**
     * Attribute locations from glGetAttribLocation are -1 when the linked program has no active
     * attribute of that name.
     */
    private var pointPositionHandle = 0
    private var pointColorHandle = 0
    /**
     * Looked up again on every updateAndDrawParticles call rather than once at program creation.
     */
    private var pointMatrixHandle: Int = 0
    /**
     * Location of the uniform a_point_size, filled from the companion pointSize each frame.
     */
    private var pointSizeHandle = 0

    // Trail shader
    private var trailProgram = 0
    private var trailVertexShader = 0
    private var trailFragmentShader = 0
    private var trailPositionHandle = 0
    private var trailColorHandle = 0
    private var trailMatrixHandle = 0
    private var trailTexCoordHandle = 0
    /**
     * Sampler uniform; drawTrail sets it to texture unit 0.
     */
    private var trailTextureHandle = 0

    // Fade shader
    private var fadeProgram = 0
    private var fadeVertexShader = 0
    private var fadeFragmentShader = 0
    private var fadePositionHandle = 0
    private var fadeColorHandle = 0
    private var fadeMatrixHandle = 0
    private var fadeTexCoordHandle = 0
    private var fadeTextureHandle = 0
    /**
     * Uniform that scales alpha in the fade fragment shader; drawFade fills it from the companion
     * fadeOpacity.
     */
    private var fadeOpacityHandle = 0

    /**
     * lateinit: assigned in createPointProgram, so reading them before initialize has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var speedColorBuffer: FloatBuffer
    private lateinit var sizeBuffer: FloatBuffer
    private lateinit var vertexBuffer0: FloatBuffer

    init {
        framebufferWidth = width.toInt()
        framebufferHeight = height.toInt()

        val bb1 = ByteBuffer.allocateDirect(6 * 2 * 4)
        bb1.order(ByteOrder.nativeOrder())
        trailVertexBuffer = bb1.asFloatBuffer()

        val bb2 = ByteBuffer.allocateDirect(6 * 2 * 4)
        bb2.order(ByteOrder.nativeOrder())
        fadeVertexBuffer = bb2.asFloatBuffer()

        val bb3 = ByteBuffer.allocateDirect(6 * 2 * 4)
        bb3.order(ByteOrder.nativeOrder())
        trailTexCoordBuffer = bb3.asFloatBuffer()

        val bb4 = ByteBuffer.allocateDirect(6 * 2 * 4)
        bb4.order(ByteOrder.nativeOrder())
        fadeTexCoordBuffer = bb4.asFloatBuffer()

        // Keeps the caller's list object rather than a copy; the projected lookup maps built from
        // it are refreshed only when render takes its reset branch.
        gridPoints = particles2DList
        this.particleCount = particleCount

        // rozmer mrizky
        gridRows = gridPoints.size
        // gridPoints[0] throws IndexOutOfBoundsException for an empty grid, so at least one outer
        // entry is required.
        gridColumns = gridPoints[0].size
        this.controlList = controllList
    }

    // Shader compile status is not checked.
    private fun checkShader(shader: Int) {
    }

    /**
     * Create an offscreen framebuffer for the particles and fade texture.
     */
    private fun createFramebuffer(width: Int, height: Int) {
        // Framebuffer generation
        GLES20.glGenFramebuffers(1, framebufferId, 0)
        // The framebuffer stays bound when this returns, so the texture attachment below lands on
        // it; the later passes bind it again themselves.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId[0])

        GLES20.glGenTextures(1, colorTextureId, 0)
        GLES20.glGenTextures(1, spareTextureId, 0)

        // Generate a texture for the color textureId.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, colorTextureId[0])
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)

        // Nearest filtering with no mipmap levels, plus clamp-to-edge wrapping, keeps a texture of
        // any size, including non-power-of-two, complete under OpenGL ES 2.0.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST)
        // null data allocates uninitialized RGBA storage of width x height x 4 bytes, e.g. 1080 x
        // 1920 is 8,294,400 bytes per texture.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
        // The spare texture gets the same parameters and storage: drawFade renders into it.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, spareTextureId[0])
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST)
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
        // Only the color texture is attached at first; drawFade reattaches whichever texture it
        // writes next.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, colorTextureId[0], 0)
        // An incomplete framebuffer is only logged; initialization continues either way.
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e("LayerParticlesWind", "createFramebuffer: not complete")
        } else {
            Log.i("LayerParticlesWind", "createFramebuffer: is complete")
        }
    }

    /**
     * Create a shader program for drawing the particle texture to the map.
     */
    private fun createTrailProgram() {
        trailVertexShader = compileShader(GLES20.GL_VERTEX_SHADER, trailVertexSource)
        checkShader(trailVertexShader)

        trailFragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, trailFragmentSource)
        checkShader(trailFragmentShader)

        // create empty OpenGL ES program
        trailProgram = GLES20.glCreateProgram()
        // add the vertexShader to program
        GLES20.glAttachShader(trailProgram, trailVertexShader)
        // add the fragmentShader to program
        GLES20.glAttachShader(trailProgram, trailFragmentShader)
        // creates OpenGL ES program executables
        GLES20.glLinkProgram(trailProgram)

        checkError("glP")
        trailColorHandle = GLES20.glGetAttribLocation(trailProgram, "a_color")
        checkError("glGetAttribLocation")

        trailPositionHandle = GLES20.glGetAttribLocation(trailProgram, "a_position")
        checkError("glGetAttribLocation")

        // aCoordinate carries the per-vertex texture coordinates that drawTrail fills from
        // trailTexCoords.
        trailTexCoordHandle = GLES20.glGetAttribLocation(trailProgram, "aCoordinate")
        checkError("glGetAttribLocation")

        // u_matrix is not looked up here; drawTrail fetches it every frame.
        trailTextureHandle = GLES20.glGetUniformLocation(trailProgram, "uTexture")
        checkError("glGetUniformLocation")
    }

    /**
     * Create a shader program for drawing a textured quad.
     */
    private fun createFadeProgram() {
        // The fade vertex source has the same text as the trail one; only the fragment shader
        // differs, scaling alpha by a_opacity.
        fadeVertexShader = compileShader(GLES20.GL_VERTEX_SHADER, fadeVertexSource)
        checkShader(fadeVertexShader)

        fadeFragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fadeFragmentSource)
        checkShader(fadeFragmentShader)

        // create empty OpenGL ES Program
        fadeProgram = GLES20.glCreateProgram()
        // add the vertex Shader to program
        GLES20.glAttachShader(fadeProgram, fadeVertexShader)
        // add the fragment Shader to program
        GLES20.glAttachShader(fadeProgram, fadeFragmentShader)
        // creates OpenGL ES program executables
        GLES20.glLinkProgram(fadeProgram)

        checkError("glP")

        fadeColorHandle = GLES20.glGetAttribLocation(fadeProgram, "a_color")
        checkError("glGetAttribLocation")

        fadePositionHandle = GLES20.glGetAttribLocation(fadeProgram, "a_position")
        checkError("glGetAttribLocation")

        fadeTexCoordHandle = GLES20.glGetAttribLocation(fadeProgram, "aCoordinate")
        checkError("glGetAttribLocation")

        fadeTextureHandle = GLES20.glGetUniformLocation(fadeProgram, "uTexture")
        checkError("glGetUniformLocation")

        // a_opacity is declared as a uniform float in fadeFragmentSource, hence
        // glGetUniformLocation despite the a_ prefix.
        fadeOpacityHandle = GLES20.glGetUniformLocation(fadeProgram, "a_opacity")
        checkError("glGetUniformLocation")
    }

    /**
     * Create a shader program for drawing particles.
     */
    private fun createPointProgram() {
        // vertex shader
        pointVertexShader = compileShader(GLES20.GL_VERTEX_SHADER, pointVertexSource)
        checkShader(pointVertexShader)

        // fragment shader
        pointFragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, pointFragmentSource)
        checkShader(pointFragmentShader)

        // create empty OpenGL ES program
        pointProgram = GLES20.glCreateProgram()
        // add the vertexShader to program
        GLES20.glAttachShader(pointProgram, pointVertexShader)
        // add the fragmentShader to program
        GLES20.glAttachShader(pointProgram, pointFragmentShader)
        // creates OpenGL ES program executables
        GLES20.glLinkProgram(pointProgram)

        checkError("glp0")

        pointColorHandle = GLES20.glGetAttribLocation(pointProgram, "a_color")
        checkError("glGetAttribLocation")

        pointPositionHandle = GLES20.glGetAttribLocation(pointProgram, "a_position")
        checkError("glGetAttribLocation")

        // a_point_size is a uniform in pointVertexSource and sets gl_PointSize for every particle
        // alike.
        pointSizeHandle = GLES20.glGetUniformLocation(pointProgram, "a_point_size")
        checkError("glGetUniformLocation")

        // pointDrawCount is the vertex count glDrawArrays uses for GL_POINTS; it lives in the
        // companion object, so the last instance to run this sets it for all.
        pointDrawCount = particleCount

        /** how many bytes per Float. */
        val bytesPerFloat = 4
        /** how many floats per element */
        val floatPerFloat = 1
        /** Size of the position data in elements. */
        val positionDataSize = 2
        /** Size of the color data in elements. */
        val colorDataSize = 1

        // Two floats per particle, e.g. particleCount 1000 gives 1000 * 2 * 1 * 4 = 8000 bytes.
        var positionByteBuffer = ByteBuffer.allocateDirect(pointDrawCount * positionDataSize * floatPerFloat * bytesPerFloat)
        positionByteBuffer.order(ByteOrder.nativeOrder())
        vertexBuffer0 = positionByteBuffer.asFloatBuffer()

        var sizeByteBuffer = ByteBuffer.allocateDirect(particleCount * colorDataSize * floatPerFloat * bytesPerFloat)
        sizeByteBuffer.order(ByteOrder.nativeOrder())
        sizeBuffer = sizeByteBuffer.asFloatBuffer()

        // One float per particle for the a_color attribute, holding the speed or 0.
        var speedByteBuffer = ByteBuffer.allocateDirect(particleCount * colorDataSize * floatPerFloat * bytesPerFloat)
        speedByteBuffer.order(ByteOrder.nativeOrder())
        speedColorBuffer = speedByteBuffer.asFloatBuffer()

        // Replacing the companion arrays discards any previous particle state; ages start at 0,
        // which updateAndDrawParticles treats as due for respawn, so the first update places the
        // particles on their grid cells.
        particlePositions = FloatArray(particleCount * positionDataSize)
        particleAges = IntArray(particleCount)
        particleSpeeds = FloatArray(particleCount)

        // Velocities are interleaved like positions: u0, v0, u1, v1 and so on.
        particleVelocities = FloatArray(particleCount * positionDataSize)
    }

    /**
     * Compute a quad that represents the location and bounds for the particles and fade pass.
     */
    private fun computeQuad(position: MercatorCoordinate, width: Double, height: Double): FloatArray {
        // With position (100, 50), width 20 and height 10: left 90, right 110, top 55, bottom 45.
        // A negative height, as drawTrail passes, swaps them, giving top 45 and bottom 55.
        val left = (position.x - width / 2).toFloat()
        val right = (position.x + width / 2).toFloat()
        val top = (position.y + height / 2).toFloat()
        val bottom = (position.y - height / 2).toFloat()
        // Vertex order is left-top, right-top, left-bottom, then right-top, left-bottom,
        // right-bottom; trailTexCoords and fadeTexCoords give texture coordinates in that same
        // order.
        val textureQuad = floatArrayOf(
            left, top,
            right, top,
            left, bottom,

            right, top,
            left, bottom,
            right, bottom
        )
        return textureQuad
    }

    /**
     * Clear the contents of the offscreen framebuffer.
     */
    fun clearFramebuffer() {
        // pointProgram is nonzero only after initialize has created it, so before that nothing is
        // bound or cleared.
        if (pointProgram != 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId[0])
            GLES20.glUseProgram(pointProgram)
            checkError("glUseProgram")

            // Clears whatever texture is attached at the moment: the current color texture in
            // render, the spare one in drawFade. Cleared texels are white with alpha 0; both
            // shaders treat them as non-empty because g and b are 1, yet their alpha stays 0: 0 *
            // 0.5 in the fade pass, and 0 - 0.07, set to 0 by the below-0.1 rule, in the trail
            // pass.
            GLES20.glClearColor(1.0f, 1.0f, 1.0f, 0.0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        }
    }

    /**
     * Zeroes only trailProgram and the flag: drawTrail is skipped, and the next initialize creates
     * a new framebuffer and all three programs; no delete calls are made here.
     */
    override fun contextLost() {
        MapboxLogger.logW("LayerParticlesWind", "contextLost")
        trailProgram = 0
        initialized = 0
    }

    /**
     * Deletes the trail shaders and program only; the point and fade programs, framebuffer and
     * textures are not deleted here, and clearing the flag makes the next initialize create new
     * ones.
     */
    override fun deinitialize() {
        if (trailProgram != 0) {
            GLES20.glDisableVertexAttribArray(trailPositionHandle)
            GLES20.glDisableVertexAttribArray(trailColorHandle)
            GLES20.glDeleteShader(trailVertexShader)
            GLES20.glDeleteShader(trailFragmentShader)
            GLES20.glDeleteProgram(trailProgram)
            trailProgram = 0
        }
        initialized = 0
    }

    /**
     * Ages become maxAge - 1, e.g. 149 since render sets maxAge to 150 before calling this;
     * positions, velocities and speeds drop to 0. This call does not respawn anything:
     * updateAndDrawParticles respawns a particle once its age is above maxAge or is 0.
     */
    fun resetParticles() {
        //reset castic
        for (x in 0..particleCount - 1) {
            this.particleAges[x] = maxAge - 1
            particleSpeeds[x] = 0.0f
            particlePositions[2 * x] = 0.0f
            particlePositions[2 * x + 1] = 0.0f
            particleVelocities[2 * x] = 0.0f
            particleVelocities[2 * x + 1] = 0.0f
        }
    }

    /**
     * Draw the particles texture to the canvas.
     */
    fun drawTrail(parameters: CustomLayerRenderParameters) {
        // Skipped until createTrailProgram has run, and again after contextLost or deinitialize
        // zero trailProgram.
        if (trailProgram != 0) {
            // Framebuffer 0 is the default framebuffer, so this pass draws onto that surface
            // rather than into the offscreen texture.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
            GLES20.glUseProgram(trailProgram)
            checkError("glUseProgram")

            val size = 2.0.pow(parameters.zoom)
            // center is the camera center in the same projected space, scaled by 2^zoom, as the
            // particle positions; e.g. zoom 3 gives size 8. The quad is viewport-sized around it
            // with height negated, which together with trailTexCoords puts texture v = 0 at
            // center.y + height/2, just as the fade pass does.
            val center = Projection.project(Point.fromLngLat(parameters.longitude, parameters.latitude), size)

            // Calculate points for a quad.
            trailQuadVertices = computeQuad(center, parameters.width, -parameters.height)

            // With no array buffer bound, glVertexAttribPointer reads its last argument as client
            // memory, here the direct FloatBuffers.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
            checkError("glBindBuffer")

            GLES20.glEnableVertexAttribArray(trailPositionHandle)
            checkError("glEnableVertexAttribArray")

            // put advances the buffer position; rewind moves it back to 0 so GL reads from the
            // first vertex.
            trailVertexBuffer.clear()
            trailVertexBuffer.put(trailQuadVertices)
            trailVertexBuffer.rewind()

            // Two floats per vertex, stride 8 bytes = 2 * 4.
            GLES20.glVertexAttribPointer(
            trailPositionHandle,
                    2,
                    GLES20.GL_FLOAT,
            false,
            8,
            trailVertexBuffer)
            checkError("glVertexAttribPointer")

            GLES20.glEnableVertexAttribArray(trailTexCoordHandle)
            checkError("glEnableVertexAttribArray")

            // Bind the texture to be used.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, colorTextureId[0])
            // The sampler reads unit 0 while glBindTexture binds to the active unit; no
            // glActiveTexture call is made, so the two match only while unit 0 is active.
            GLES20.glUniform1i(trailTextureHandle, 0)

            trailTexCoordBuffer.clear()
            trailTexCoordBuffer.put(trailTexCoords)
            trailTexCoordBuffer.rewind()
            GLES20.glVertexAttribPointer(trailTexCoordHandle, 2, GLES20.GL_FLOAT, false, 8, trailTexCoordBuffer)
            checkError("glVertexAttPtr")

            trailMatrixHandle = GLES20.glGetUniformLocation(trailProgram, "u_matrix")
            checkError("glGetUniformLocation")

            // projectionMatrix holds doubles; its 16 values are passed as floats without
            // transposing, which OpenGL ES 2.0 requires.
            val matrix = parameters.projectionMatrix.map { it.toFloat() }.toFloatArray()
            GLES20.glUniformMatrix4fv(trailMatrixHandle, 1, false, matrix, 0)
            checkError("glUniformMatrix4fv")

            // Six vertices, the two triangles of the quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6)
            checkError("glDrawArrays")

            GLES20.glDisableVertexAttribArray(trailTexCoordHandle)
            checkError("glDisableVertexAttribArray")
            GLES20.glDisableVertexAttribArray(trailPositionHandle)
            checkError("glDisableVertexAttribArray")
        }
    }

    /**
     * Fade the contents of the framebuffer by drawing a semitransparent quad to the fade texture.
     */
    fun drawFade(parameters: CustomLayerRenderParameters, fadeOpacity: Float) {
        // Runs once createFadeProgram has set fadeProgram; contextLost and deinitialize leave
        // fadeProgram unchanged.
        if (fadeProgram != 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId[0])
            // The faded copy is drawn, unblended, into the cleared spare texture; the pass samples
            // the color one.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, spareTextureId[0], 0)
            // clearFramebuffer binds the framebuffer again and makes pointProgram current, so
            // fadeProgram has to be selected after it, as the next lines do.
            clearFramebuffer()
            GLES20.glDisable(GLES20.GL_BLEND)
            GLES20.glUseProgram(fadeProgram)
            checkError("err glUseProgram")

            val size = 2.0.pow(parameters.zoom)
            val center = Projection.project(Point.fromLngLat(parameters.longitude, parameters.latitude), size)

            // Positive height here versus negative in drawTrail; with fadeTexCoords this also maps
            // texture v = 0 to center.y + height/2, so the faded copy lines up texel for texel
            // with its source.
            fadeQuadVertices = computeQuad(center, parameters.width, parameters.height)

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
            checkError("glBindBuffer")

            GLES20.glEnableVertexAttribArray(fadePositionHandle)
            checkError("glEnableVertexAttribArray")

            fadeVertexBuffer.clear()
            fadeVertexBuffer.put(fadeQuadVertices)
            fadeVertexBuffer.rewind()

            GLES20.glVertexAttribPointer(
                    fadePositionHandle,
                    2,
                    GLES20.GL_FLOAT,
                    false,
                    8,
                    fadeVertexBuffer)
            checkError("err glVertexAttribPointer")

            GLES20.glEnableVertexAttribArray(fadeTexCoordHandle)
            checkError("err glEnableVertexAttribArray")

            // Bind the texture to be used.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, colorTextureId[0])
            GLES20.glUniform1i(fadeTextureHandle, 0)
            // fadeOpacity is 0.5, so a texel with alpha 0.8 is written with 0.4; a texel whose
            // four channels are all 0 is written unchanged.
            GLES20.glUniform1f(fadeOpacityHandle, fadeOpacity)

            fadeTexCoordBuffer.clear()
            fadeTexCoordBuffer.put(fadeTexCoords)
            fadeTexCoordBuffer.rewind()
            GLES20.glVertexAttribPointer(fadeTexCoordHandle, 2, GLES20.GL_FLOAT, false, 8, fadeTexCoordBuffer)
            checkError("err glVertexAttPtr")

            fadeMatrixHandle = GLES20.glGetUniformLocation(fadeProgram, "u_matrix")
            checkError("err glGetUniformLocation")

            val matrix = parameters.projectionMatrix.map { it.toFloat() }.toFloatArray()
            GLES20.glUniformMatrix4fv(fadeMatrixHandle, 1, false, matrix, 0)
            checkError("err glUniformMatrix4fv")

            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6)
            checkError("err glDrawArrays")

            GLES20.glFlush()
            GLES20.glDisableVertexAttribArray(fadeTexCoordHandle)
            checkError("err glDisableVertexAttribArray")
            GLES20.glDisableVertexAttribArray(fadePositionHandle)
            checkError("err glDisableVertexAttribArray")

            // The faded texture, still attached, becomes the one the next frame draws on and shows.
            val fadedTextureId = spareTextureId[0]
            // After the swap spareTextureId holds the older texture, which the next drawFade
            // attaches, clears and overwrites.
            spareTextureId[0] = colorTextureId[0]
            colorTextureId[0] = fadedTextureId
        }
    }

    /**
     * Order matters: createFramebuffer makes the framebuffer the passes draw into, and
     * createPointProgram allocates the particle arrays and buffers that render and resetParticles
     * index, so render must not run before this.
     */
    override fun initialize() {
        // The body runs once, and again after contextLost or deinitialize has cleared this flag.
        if (initialized == 0) {
            createFramebuffer(framebufferWidth, framebufferHeight)
            createPointProgram()
            createFadeProgram()
            createTrailProgram()

            // The size is read only here, when initialize runs its body. For example, controlList[2]
            // = 40 gives 4.0 px, and later changes to the list are not picked up until then.
            pointSize = controlList[2] * 0.10f

            initialized = 1
        }
    }

    /**
     * size must be the 2^zoom scale the lookup maps in render were built with, or positions and
     * map keys would be in different spaces; render passes its own size. Points are drawn into the
     * framebuffer's current attachment, not onto the map.
     */
    fun updateAndDrawParticles(parameters: CustomLayerRenderParameters, size: Double) {
        if (pointProgram != 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId[0])
            GLES20.glUseProgram(pointProgram)
            checkError("glUseProgram")

            // maxAge is forced to 150 on every call, overriding the companion default of 300.
            var maxMaxAge = 150
            maxAge = maxMaxAge

            // poradove cislo castice, jedna castice na bunku mrizky
            var particle = 0
            // Particle index equals x * gridColumns + y, e.g. with 40 columns cell [2][5] is
            // particle 85, whose position sits at particlePositions[170] and [171].
            for (x in 0 until gridRows) {
                for (y in 0 until gridColumns) {
                    var index = 2 * particle

                    // A particle respawns when its age is above maxAge or exactly 0, as in a fresh
                    // array. The new age is 12 * k with k from 1 to 10, from (random * 10 +
                    // 1).toInt(), so 12 to 120: below maxAge 150 and at least 12, which also turns
                    // on the damping below.
                    if (particleAges[particle] > maxAge || particleAges[particle] == 0) {
                        //reset pocet iteraci
                        particleAges[particle] = 12 * (Math.random() * 10 + 1).toInt()

                        // jitter
                        var sl = -lonJitter / 2 + lonJitter * Math.random()
                        // sl and sb are uniform in [-jitter/2, +jitter/2): with latJitter 0.25, sb
                        // lies in [-0.125, 0.125) degrees.
                        var sb = -latJitter / 2 + latJitter * Math.random()

                        // If the jittered latitude is above 90, position, velocity and speed keep
                        // their old values though the age has already been reset; e.g. a cell at
                        // 89.95 with sb 0.1 is skipped.
                        if ( (gridPoints[x][y].latitude + sb) <= 90 ) {
                            var position = Projection.project(Point.fromLngLat(gridPoints[x][y].longitude + sl, gridPoints[x][y].latitude + sb), size)

                            particlePositions[index] = position.x.toFloat()
                            particlePositions[index + 1] = position.y.toFloat()

                            // Respawned particles start with the wind of their own cell as
                            // velocity.
                            particleVelocities[index] = gridPoints[x][y].windU
                            particleVelocities[index + 1] = gridPoints[x][y].windV

                            // The speed is the magnitude of (U, V), e.g. U 3 and V 4 give 5; it
                            // goes to the shader as a_color and is 0 when controlList[1] is not 1.
                            if (controlList[1] == 1) {
                                particleSpeeds[particle] = kotlin.math.sqrt(
                                    ((particleVelocities[index] * particleVelocities[index]) + (particleVelocities[index + 1] * particleVelocities[index + 1])).toDouble()
                                ).toFloat()
                            } else {
                                particleSpeeds[particle] = 0.0f
                            }
                        }
                    }

                    // Zjisti [x] a [y] index v mape pro aktualni particlePositions a zjisti jej hodnoty na kterych je aktualni particlePositions
                    val xIndex: Int? = columnByX.floorEntry( particlePositions[index] )?.value
                    // floorEntry picks the largest projected key not above the position, and its
                    // value is a grid index; yIndex adds 1 to it. E.g. rowByY {100 to 0, 120 to 1,
                    // 140 to 2} and y 125 give key 120, value 1, yIndex 2. A position below the
                    // smallest key gives null, and the particle is not moved this frame.
                    val yIndex: Int? = rowByY.floorEntry( particlePositions[index + 1] )?.value?.plus(1)

                    // xIndex is checked against the outer list size and yIndex against the first
                    // inner list size, the bounds the grid is indexed with.
                    if( yIndex != null && xIndex != null && yIndex >= 0 && xIndex >= 0 && xIndex< gridPoints.size && yIndex < gridPoints[0].size ) {
                        // Implementace vychylujici sily, aktualni castici uprav rychlost (tak jak je to v grid v dane bunce)
                        particleVelocities[index] = particleVelocities[index] + gridPoints[xIndex][yIndex].windU
                        // The wind of the cell under the particle is added every frame, so
                        // velocity accumulates rather than being replaced.
                        particleVelocities[index + 1] = particleVelocities[index + 1] + gridPoints[xIndex][yIndex].windV

                        // Damping removes one twelfth, e.g. U 6 plus cell wind 6 gives 12, reduced
                        // to 11.
                        if (particleAges[particle] >= 12 ) {
                            particleVelocities[index] = particleVelocities[index] - (particleVelocities[index] / 12.0f)
                            particleVelocities[index + 1] = particleVelocities[index + 1] - (particleVelocities[index + 1] / 12.0f)
                        }

                        //uprav podle knotu
                        val speed_knot = kotlin.math.sqrt(
                            ((particleVelocities[index] * particleVelocities[index]) + (particleVelocities[index + 1] * particleVelocities[index + 1])).toDouble()
                        )

                        // Ranges are closed and overlap at their ends, and when takes the first
                        // match, so 5.0 gives 0.6 and 10.0 gives 0.8; speeds above 10000 fall to
                        // 0.5. The result is the distance factor per step, not the speed itself.
                        val s_kff = when {
                            speed_knot in 0.0..5.0 -> 0.6
                            speed_knot in 5.0..10.0 -> 0.8
                            speed_knot in 10.0..15.0 -> 1.2
                            speed_knot in 15.0..20.0 -> 1.5
                            speed_knot in 20.0..30.0 -> 2.0
                            speed_knot in 30.0..50.0 -> 3.0
                            speed_knot in 50.0..70.0 -> 4.0
                            speed_knot in 70.0..90.0 -> 5.0
                            speed_knot in 90.0..10000.0 -> 6.0
                            else -> 0.5
                        }

                        // Dividing by the speed rescales the velocity to length s_kff, so the step
                        // depends only on the speed band, not on the exact speed.
                        var scale_kff = ( s_kff / speed_knot ).toFloat()

                        // E.g. velocity (9, 12): speed 15 matches 10..15 first, s_kff 1.2, scale
                        // 0.08, giving (0.72, 0.96).
                        var newVX = particleVelocities[index] * scale_kff // normalize
                        var newVY = particleVelocities[index + 1] * scale_kff

                        // With stepSize 0.04 the example moves x by +0.0288 and y by -0.0384; V is
                        // subtracted, so a positive V moves the particle toward smaller projected
                        // y.
                        particlePositions[index] = particlePositions[index] + ( newVX * stepSize )
                        particlePositions[index + 1] = particlePositions[index + 1] - ( newVY * stepSize )

                    }

                    //inkrementuj vek castice
                    particleAges[particle]++
                    particle++
                }
            }

            // The whole positions array is uploaded each frame, including entries that were not
            // moved.
            vertexBuffer0.clear()
            vertexBuffer0.put(particlePositions)
            vertexBuffer0.rewind()


            speedColorBuffer.clear()
            speedColorBuffer.put(particleSpeeds)
            speedColorBuffer.rewind()


            // pointSize is the value initialize derived from controlList[2].
            GLES20.glUniform1f(pointSizeHandle, pointSize)

            GLES20.glEnableVertexAttribArray(pointPositionHandle)
            checkError("glEnableVertexAttribArray position")

            // Stride 8 for two floats per point; the color attribute below has one float, stride
            // 4.
            GLES20.glVertexAttribPointer(pointPositionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer0)
            checkError("glVxAtPtr position")

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
            checkError("glBindBuffer positionHandle0")

            // SpeedColor
            GLES20.glEnableVertexAttribArray(pointColorHandle)
            checkError("glEnableVertexAttribArray")
            GLES20.glVertexAttribPointer(pointColorHandle, 1, GLES20.GL_FLOAT, false, 4, speedColorBuffer)
            checkError("glVertexAttribPointer")
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
            checkError("glBindBuffer colorHandle0")

            pointMatrixHandle = GLES20.glGetUniformLocation(pointProgram, "u_matrix")
            checkError("glGetUniformLocation")

            val matrix = parameters.projectionMatrix.map { it.toFloat() }.toFloatArray()

            GLES20.glUniformMatrix4fv(pointMatrixHandle, 1, false, matrix, 0)
            checkError("glUniformMatrix4fv")

            // Draws pointDrawCount points, which createPointProgram set to particleCount.
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, pointDrawCount)
            checkError("glDrawArrays")

            GLES20.glDisableVertexAttribArray(pointPositionHandle)
            checkError("glDisableVertexAttribArray positionHandle0")
            GLES20.glDisableVertexAttribArray(pointColorHandle)
            checkError("glDisableVertexAttribArray")
        }
    }

    /**
     * Per frame: derive stepSize from elapsed time, enable blending, then either animate with
     * trail, particles and fade in that order, or reset for a new view; finally store the view and
     * clear controlList[0].
     */
    override fun render(parameters: CustomLayerRenderParameters) {
        val size = 2.0.pow(parameters.zoom)
        var maxMaxAge = 150
        maxAge = maxMaxAge

        // stepSize grows with the time since the previous render, e.g. 16 ms * 0.0025 = 0.04,
        // while 2000 ms gives 5.0; the first render measures from when the companion object was
        // initialized.
        var curTime = System.currentTimeMillis()
        lastRenderTime = curTime

        val timeDiff = curTime - previousRenderTime
        stepSize = timeScale * timeDiff
        previousRenderTime = curTime

        // Blending is on for the trail and particle passes only (drawFade turns it off) and is off
        // again before this render returns.
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        // Doubles are compared exactly, so any camera change, however small, takes the reset
        // branch; so does a nonzero controlList[0].
        if ( controlList[0] == 0 && lastLatitude == parameters.latitude && lastLongitude == parameters.longitude && lastZoom == parameters.zoom ) {
            // Pri pohledu bez pohybu nebo zmeny zoomu zauzivana logika pro Particle
            drawTrail(parameters)
            // drawTrail has already shown the texture, so particles drawn here reach the screen
            // only in the next frame, after the fade pass has halved their alpha.
            updateAndDrawParticles(parameters, size)
            // Trace for a texel of alpha 1: the fade writes 0.5 and the next trail shows 0.43; the
            // fade after that writes 0.25, shown as 0.18; then 0.125 gives 0.055, which the trail
            // shader drops to 0.
            drawFade(parameters, fadeOpacity)
        } else {
            // Pri zmene pohledu ( pohyb nebo zoom ) je reseti postice a vyplne se v buncich
            resetParticles()

            //Mapovani od poloh na offset
            rowByY.clear()
            // Both maps are rebuilt because their keys are projected coordinates, which change
            // with zoom through size.
            columnByX.clear()

            // rowByY maps the projected y of each cell in gridPoints[0] to that cell's inner
            // index; cells above latitude 90 get no key, and equal keys overwrite, so the later
            // index wins.
            for( y in 0 until gridColumns ) {
                if( gridPoints[0][y].latitude <= 90 ){
                    var position = Projection.project(Point.fromLngLat(gridPoints[0][y].longitude.toDouble(), gridPoints[0][y].latitude.toDouble()), size)
                    rowByY[position.y.toFloat()] = y
                }
            }

            // columnByX maps the projected x of gridPoints[x][0] to the outer index x, with the
            // same latitude filter.
            for( x in 0 until gridRows ) {
                if( gridPoints[x][0].latitude <= 90 ) {
                    var position = Projection.project(Point.fromLngLat(gridPoints[x][0].longitude.toDouble(), gridPoints[x][0].latitude.toDouble()), size)
                    columnByX[position.x.toFloat()] = x
                }
            }

            // The latitude span comes from the first and last cells of gridPoints[0], the
            // longitude span from the first cells of the first and last outer lists.
            var lat = abs(gridPoints[0][0].latitude.toDouble() - gridPoints[0][gridColumns-1].latitude)
            var lon = abs(gridPoints[gridRows - 1][0].longitude.toDouble() - gridPoints[0][0].longitude)

            // Jitter equals span divided by cell count, e.g. 20 degrees of longitude over 80 outer
            // lists gives 0.25, so a respawned particle is offset by at most half that either way.
            latJitter = lat/gridColumns
            lonJitter = lon/gridRows

            // Clears the attached texture, which is the current color texture; no trail is drawn
            // this frame, and the next animated frame starts from an empty texture.
            clearFramebuffer()
        }

        // uloz parametry pohledu pro provereni ze se zmenil nebo ne
        lastLatitude = parameters.latitude
        lastLongitude = parameters.longitude
        lastZoom = parameters.zoom

        GLES20.glDisable(GLES20.GL_BLEND)

        // A nonzero value set by the caller therefore forces exactly one reset frame.
        controlList[0] = 0
    }

    /**
     * Everything here is shared by every ParticleWindLayer instance and is untouched by
     * contextLost.
     */
    companion object {
        // control list
        // 0 - any value other than 0 resets the particles on the next render; it is set back to 0 after each render
        // 1 - when set to 1, the particle speed is passed to the shader as its color attribute
        // 2 - particle size (multiplied by 0.1)

        // for correct seaming new place for particle when changed view position or zoom
        private var lastLatitude = 0.0
        private var lastLongitude = 0.0
        /**
         * With these start values the first render takes the reset branch unless the camera is
         * exactly at latitude 0, longitude 0, zoom 0 and controlList[0] is 0.
         */
        private var lastZoom = 0.0

        /**
         * 1 until createPointProgram sets it to particleCount.
         */
        private var pointDrawCount = 1

        /**
         * Sorted by key, so floorEntry can find the grid line at or before a projected coordinate
         * in logarithmic time.
         */
        private var rowByY: NavigableMap<Float, Int> = TreeMap()
        private var columnByX: NavigableMap<Float, Int> = TreeMap()

        private var lastRenderTime = System.currentTimeMillis()
        /**
         * Set when the companion object is initialized, so the first stepSize covers the time from
         * then to the first render.
         */
        private var previousRenderTime = System.currentTimeMillis()

        /**
         * Interleaved x, y per particle in the projected space scaled by 2^zoom; sized by
         * createPointProgram.
         */
        private var particlePositions = FloatArray(0)
        private var particleVelocities = FloatArray(0)
        private var particleAges = IntArray(0)

        private var particleSpeeds = FloatArray(0)

        // Doba zivota castice
        private var maxAge = 300
        /**
         * Alpha factor for each fade pass: 0.5 halves the particle texture's alpha every animated
         * frame.
         */
        private val fadeOpacity = 0.5f

        // Aktualni velikost jednoho kroku
        private var stepSize = 0.0025f
        // Velikost kroku za milisekundu od posledniho vykresleni
        private var timeScale = 0.0025f

        /**
         * Overwritten by initialize with controlList[2] * 0.1.
         */
        private var pointSize = 4.0f

        /**
         * Recomputed from the current camera on every drawFade and drawTrail.
         */
        private var fadeQuadVertices = FloatArray(0)
        private var trailQuadVertices = FloatArray(0)

        /**
         * Paired with the negated height in drawTrail: these are fadeTexCoords with v flipped, so
         * both quads map texture v = 0 to the same map edge.
         */
        private val trailTexCoords = floatArrayOf(
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
        )

        private val fadeTexCoords = floatArrayOf(
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
        )

        /**
         * Trail shader sources: draw the particle texture to the map.
         */
        private val trailVertexSource =
                // This matrix member variable provides a hook to manipulate
                // the coordinates of the objects that use this vertex shader
                        "uniform mat4 u_matrix;\n" +
                        "attribute vec4 a_color;\n" +
                        "attribute vec2 a_position;\n" +
                        "attribute vec2 aCoordinate; \n" +
                        "varying vec2 vCoordinate;    \n" +
                        "varying vec4 v_color;\n" +
                        "      \n" +
                        "void main() {\n" +
                        "  gl_Position = u_matrix * vec4(a_position, 0.0, 1.0);\n" +
                        "  v_color = a_color;\n" +
                        "  vCoordinate = aCoordinate;\n" +
                        "}"

        /**
         * Texels with any tested channel above 0 lose 0.07 alpha on screen only, the texture
         * itself keeps its value; anything left below 0.1 is hidden, e.g. 0.15 becomes 0.08 and
         * then 0.
         */
        private val trailFragmentSource = "precision mediump float;\n" +
                "varying vec4 v_color;\n" +
                "uniform sampler2D uTexture;\n" +
                "varying vec2 vCoordinate;\n" +

                "\n" +
                "void main() {\n" +
                "   gl_FragColor = texture2D(uTexture, vCoordinate);\n" +
                "         \n" +
                "   if(gl_FragColor.a > 0.0 || gl_FragColor.g > 0.0 || gl_FragColor.b > 0.0 || gl_FragColor.a > 0.0 ){\n" +
                // ================================ jak rychle ma vytracet mapa kde se drive stejda castice
                "        gl_FragColor.a -= 0.07;         \n" +
                "    }        \n" +
                "   \n" +
                "   if(gl_FragColor.a < 0.1 )\n" +
                "      gl_FragColor.a = 0.0;\n" +
                "    \n" +
                "   //if(gl_FragColor.a < 0.05 )\n" +
                "   //   gl_FragColor.a *= 0.0;\n" +
                "}"


        /**
         * Fade shader sources.
         */
        private val fadeVertexSource = "uniform mat4 u_matrix;\n" +
                "attribute vec4 a_color;\n" +
                "attribute vec2 a_position;\n" +
                "attribute vec2 aCoordinate; \n" +
                "varying vec2 vCoordinate;    \n" +
                "varying vec4 v_color;\n" +
                "      \n" +
                "void main() {\n" +
                "  gl_Position = u_matrix * vec4(a_position, 0.0, 1.0);\n" +
                "  v_color = a_color;\n" +
                "  vCoordinate = aCoordinate;\n" +
                "}"

        /**
         * Multiplies alpha by a_opacity for any texel with a nonzero channel and copies fully zero
         * texels through; drawFade writes the result without blending.
         */
        private val fadeFragmentSource = " precision mediump float;\n" +
                " uniform sampler2D uTexture;\n" +
                " uniform float a_opacity;\n" +
                " varying vec4 v_color;      \n" +
                " varying vec2 vCoordinate; \n" +
                "\n" +
                " void main() {            \n" +
                "    gl_FragColor = texture2D(uTexture, vCoordinate);\n" +
                "                  \n" +
                "    if(gl_FragColor.r > 0.0 || gl_FragColor.g > 0.0 || gl_FragColor.b > 0.0 || gl_FragColor.a > 0.0 ) {\n" +
                "       gl_FragColor.a *= a_opacity; \n" +
                "    }\n" +
                "}"

        /**
         * Positions are multiplied by the map's projection matrix, so particles and quads share
         * one coordinate space; a_color is passed on as v_color.
         */
        private val pointVertexSource = "uniform mat4 u_matrix;\n" +
                "uniform float a_point_size; \n" +
                "attribute vec2 a_position;\n" +
                "attribute float a_color;\n" +
                "varying float v_color;\n" +
                "\n" +
                "void main() {      \n" +
                "  gl_Position = u_matrix * vec4(a_position, 0.0, 1.0);        \n" +
                "  gl_PointSize = a_point_size;\n" +
                "  v_color = a_color;\n" +
                "} "

        /**
         * Draws each point as a white disc whose alpha depends on the distance from the sprite
         * center: 1 - dist up to 0.15, then 1.0 up to 0.3, 0.85 up to 0.4, 0.75 up to 0.5, and 0
         * beyond; e.g. dist 0.35 gives 0.85, and the corners at about 0.71 are transparent.
         */
        private val pointFragmentSource = " precision mediump float;\n" +
                " varying float v_color;\n" +
                "  \n" +
                " void main() {\n" +
                "    float dist = distance(gl_PointCoord.xy, vec2(0.5, 0.5));\n" +
                "    // gl_FragColor = vec4(0.0, 0.0, 0.0, 50.0/255.0);  \n" +
                "    // gl_FragColor = vec4(0.425, 0.425, 0.425, 100.0/255.0);\n" +
                "    gl_FragColor = vec4(1.0, 1.0, 1.0, 100.0/255.0);\n" +
                "    //gl_FragColor = vec4(1.0, 1.0, 1.0, 0.95);\n" +
                "    gl_FragColor.a = (1.0 - dist);\n" +
                "    \n" +
                "    if(dist > 0.15)\n" +
                "      gl_FragColor.a = 1.0;\n" +
                "      \n" +
                "    if(dist > 0.3)\n" +
                "      gl_FragColor.a = 0.85;\n" +
                "      \n" +
                "    if(dist > 0.4)\n" +
                "      gl_FragColor.a = 0.75;\n" +
                "    \n" +
                "    if(dist > 0.5)\n" +
                "      gl_FragColor.a = 0.0;\n" +
                "}\n"

        // Barvení particlu podle rychlosti větru
        private val speedColorFragmentSource = " precision mediump float;\n" +
                " varying float v_color;\n" +
                "  \n" +
                " void main() {\n" +
                "    float dist = distance(gl_PointCoord.xy, vec2(0.5, 0.5));    \n" +
                "    vec4 color = vec4(1.0, 1.0, 1.0, 1.0);\n" +
                "    \n" +
                "   if(v_color >= 100.0)\n" +
                "     color = vec4(0.4, 0.2, 0.1, 1.0);\n" +
                "   \n" +
                "   if(v_color < 80.0)\n" +
                "      color = vec4(0.5, 0.3, 0.1, 1.0);\n" +
                "   \n" +
                "   if(v_color < 60.0)\n" +
                "      color = vec4(0.6, 0.3, 0.1, 1.0);\n" +
                "   \n" +
                "   if(v_color < 50.0)\n" +
                "      color = vec4(0.6, 0.3, 0.2, 1.0);\n" +
                "   \n" +
                "   if(v_color < 40.0)\n" +
                "      color = vec4(0.7, 0.3, 0.2, 1.0);\n" +
                "   \n" +
                "   if(v_color < 35.0)\n" +
                "      color = vec4(0.7, 0.3, 0.2, 1.0);\n" +
                "   \n" +
                "   if(v_color < 30.0)\n" +
                "      color = vec4(0.7, 0.4, 0.2, 1.0);\n" +
                "   \n" +
                "   if(v_color < 28.0)\n" +
                "      color = vec4(0.7, 0.4, 0.2, 1.0);\n" +
                "   \n" +
                "   if(v_color < 26.0)\n" +
                "      color = vec4(0.7, 0.3, 0.1, 1.0);\n" +
                "   \n" +
                "   if(v_color < 24.0)\n" +
                "      color = vec4(0.8, 0.3, 0.1, 1.0);\n" +
                "   \n" +
                "   if(v_color < 22.0)\n" +
                "      color = vec4(0.8, 0.3, 0.1, 1.0);\n" +
                "   \n" +
                "   if(v_color < 20.0)\n" +
                "      color = vec4(0.8, 0.3, 0.1, 1.0);\n" +
                "   \n" +
                "   if(v_color < 19.0)\n" +
                "      color = vec4(0.8, 0.3, 0.1, 1.0);\n" +
                "   \n" +
                "   if(v_color < 18.0)\n" +
                "      color = vec4(0.8, 0.3, 0.1, 1.0);\n" +
                "   \n" +
                "   if(v_color < 17.0)\n" +
                "      color = vec4(0.8, 0.3, 0.1, 1.0);\n" +
                "   \n" +
                "   if(v_color < 16.0)\n" +
                "      color = vec4(0.9, 0.3, 0.0, 1.0);\n" +
                "   \n" +
                "   if(v_color < 15.0)\n" +
                "      color = vec4(0.9, 0.3, 0.0, 1.0);\n" +
                "   \n" +
                "   if(v_color < 14.0)\n" +
                "      color = vec4(0.9, 0.3, 0.0, 1.0);\n" +
                "   \n" +
                "   if(v_color < 13.0)\n" +
                "      color = vec4(0.9, 0.4, 0.0, 1.0);\n" +
                "   \n" +
                "   if(v_color < 12.0)\n" +
                "      color = vec4(0.9, 0.4, 0.0, 1.0);\n" +
                "   \n" +
                "   if(v_color < 11.0)\n" +
                "      color = vec4(0.9, 0.4, 0.0, 1.0);\n" +
                "   \n" +
                "   if(v_color < 10.0)\n" +
                "      color = vec4(0.9, 0.5, 0.0, 1.0);\n" +
                "   \n" +
                "   if(v_color < 9.0)\n" +
                "      color = vec4(0.9, 0.5, 0.0, 1.0);\n" +
                "   \n" +
                "   if(v_color < 8.0)\n" +
                "      color = vec4(1.0, 0.5, 0.0, 1.0);\n" +
                "   \n" +
                "   if(v_color < 7.0)\n" +
                "      color = vec4(0.9, 0.6, 0.0, 1.0);\n" +
                "   \n" +
                "   if(v_color < 6.0)\n" +
                "      color = vec4(0.9, 0.7, 0.0, 1.0);\n" +
                "   \n" +
                "   if(v_color < 5.0)\n" +
                "      color = vec4(0.9, 0.8, 0.1, 1.0);\n" +
                "   \n" +
                "   if(v_color < 4.5)\n" +
                "      color = vec4(0.7, 0.9, 0.1, 1.0);\n" +
                "   \n" +
                "   if(v_color < 4.0)\n" +
                "      color = vec4(0.6, 0.9, 0.1, 1.0);\n" +
                "   \n" +
                "   if(v_color < 3.5)\n" +
                "      color = vec4(0.4, 0.9, 0.1, 1.0);\n" +
                "   \n" +
                "   if(v_color < 3.0)\n" +
                "      color = vec4(0.2, 0.9, 0.1, 1.0);\n" +
                "   \n" +
                "   if(v_color < 2.5)\n" +
                "      color = vec4(0.2, 0.8, 0.3, 1.0);\n" +
                "   \n" +
                "   if(v_color < 2.0)\n" +
                "      color = vec4(0.1, 0.8, 0.5, 1.0);\n" +
                "   \n" +
                "   if(v_color < 1.5)\n" +
                "      color = vec4(0.1, 0.7, 0.7, 1.0);\n" +
                "   \n" +
                "   if(v_color < 1.0)\n" +
                "      color = vec4(0.1, 0.7, 0.9, 1.0);\n" +
                "   \n" +
                "   if(v_color < 0.5)\n" +
                "      color = vec4(0.2, 0.6, 1.0, 1.0);\n" +
                "   \n" +
                "   //pokud je nastaveno bez barvy tak zobrazi castici takto:\n" +
                "   if(v_color == 0.0)\n" +
                "        color = vec4(0.990, 0.990, 0.990, 0.80);   \n" +
                "       \n" +
                "    gl_FragColor = color;\n" +
                "    \n" +
                "    gl_FragColor.a = (1.0 - dist);\n" +
                "                     \n" +
                "    if(dist > 0.3)\n" +
                "      gl_FragColor.a = 0.8;\n" +
                "      \n" +
                "    if(dist > 0.4)\n" +
                "      gl_FragColor.a = 0.7;\n" +
                "    \n" +
                "    if(dist > 0.5)\n" +
                "      gl_FragColor.a = 0.0;    \n" +
                "       \n" +
                "   //if(dist <= 0.5)       \n" +
                "   // gl_FragColor.a = 0.9;\n" +
                "        \n" +
                "   //if(dist <= 0.2)       \n" +
                "   // gl_FragColor.a = 1.0;   \n" +
                "       \n" +
                "   // gl_FragColor.a = ( (1.0 - dist) * (1.0 - dist) ); // puvodni                    \n" +
                "}\n"

        // GL error check hook; it does nothing.
        private fun checkError(location: String) {
        }

        /**
         * Creates a shader object of the given type, sets its source and compiles it, then returns
         * the id; all three programs use it, and it needs a current GL context.
         */
        private fun compileShader(shaderType: Int, shaderSource: String): Int {
            val shader = GLES20.glCreateShader(shaderType)
            // add the source code to the shader and compile it
            GLES20.glShaderSource(shader, shaderSource)
            GLES20.glCompileShader(shader)
            return shader
        }
    }
}
