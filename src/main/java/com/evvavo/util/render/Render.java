/*
 * Draws a Model's triangles into a Raster by scanline rasterization. draw(Model) culls back faces,
 * picks each face's material, computes vertex values, optionally binds the material's texture and
 * builds a Gradient, then hands a Polygon to draw(Polygon). That splits the triangle against its
 * tallest edge into two halves; drawSpans steps both edges row by row, and drawSpan steps x,
 * depth, colour and texture terms across each row, writing through Raster.setRGB's depth test.
 * setLightDirection must be called before drawing with lighting enabled, as phongModel reads light
 * and halfway.
 */
package com.evvavo.util.render;

import com.evvavo.util.render.model.Edge;
import com.evvavo.util.render.model.Face;
import com.evvavo.util.render.model.Gradient;
import com.evvavo.util.render.model.Material;
import com.evvavo.util.render.model.Model;
import com.evvavo.util.render.model.Polygon;
import com.evvavo.util.render.model.Span;
import com.evvavo.util.vector.Vector;

public class Render {
	public static final int GOURAUD = 0;
	public static final int PHONG = 1;
	
	private Raster buffer;
	private Vector light;
	private boolean lightEnabled;
	private boolean textureEnabled;
	
	private int shadingMode;
	
	private Material material;
	/**
	 * Normalized sum of the light direction and the fixed view direction (0,0,-1), used as the
	 * half vector for the specular term.
	 */
	private Vector halfway;
	private int[] texture;
	private int texWidth;
	private int texHeight;
	
	private Gradient gradient;
	private Material defaultMaterial;
	
	public Render(Raster buffer) {
		this.buffer = buffer;
		
		lightEnabled = false;
		textureEnabled = false;
		
		this.defaultMaterial = new Material();
		defaultMaterial.illum = 2;
		defaultMaterial.ambient  = new Vector(0.2f, 0.2f, 0.2f);
		defaultMaterial.diffuse  = new Vector(0.6f, 0.6f, 0.6f);
		defaultMaterial.specular = new Vector(0.4f, 0.4f, 0.4f);
		defaultMaterial.shininess = 80;
		defaultMaterial.texture = null;
		
		this.shadingMode = GOURAUD;
	}
	
	public void setLightDirection(Vector dir) {
		this.light = dir;
		this.halfway = Vector.add(dir, new Vector(0.0f, 0.0f, -1.0f, 0.0f));
		halfway.normalize();
	}
	
	public void setLightEnabled(boolean value) {
		this.lightEnabled = value;
	}

	public void setTextureEnabled(boolean value) {
		this.textureEnabled = value;
	}
	
	public void setShadingMode(int value) {
		this.shadingMode = value;
	}
	
	/**
	 * A width of 0 makes drawSpan skip texture sampling.
	 */
	public void bindTexture(int[] texture, int texWidth, int texHeight) {
		this.texWidth = texWidth;
		this.texHeight = texHeight;
		this.texture = texture;
	}
	
	public void draw(Model model) {
		Face f;
		Polygon tri;
		
		Vector u, v;
		Vector c0, c1, c2;
		for (int i = 0; i < model.count; i++) {
			f = model.getFace(i);
			
			u = Vector.subtract(f.v[1], f.v[0]);
			v = Vector.subtract(f.v[2], f.v[0]); // Backface Culling
			// Faces that run clockwise on the screen (y up) face away and are skipped.
			if (Vector.cross(u, v).z < 0)
				continue;
			
			// imt maps each face to its material index.
			if (model.mat != null)
				this.material = model.mat[model.imt[i]];
			else
				this.material = defaultMaterial;
			c0 = c1 = c2 = Vector.WHITE;
			
			if (lightEnabled) {
				if (this.shadingMode == GOURAUD) {
					c0 = phongModel(f.n[0]);
					c1 = phongModel(f.n[1]);
					c2 = phongModel(f.n[2]);
				} else {
					// In Phong mode the normals travel in the colour slots, so spans interpolate
					// them and drawSpan renormalizes and lights each pixel.
					c0 = f.n[0];
					c1 = f.n[1];
					c2 = f.n[2];
				}
			}
			if (textureEnabled) {
				// txsz holds a width and height per material, so material 3 reads txsz[6] and
				// txsz[7].
				bindTexture(material.texture, model.txsz[model.imt[i]*2], model.txsz[model.imt[i]*2+1]);
				gradient = new Gradient(f.v[0], f.t[0], f.v[1], f.t[1], f.v[2], f.t[2]);
			}

			tri = new Polygon(f.v[0], c0, f.v[1], c1, f.v[2], c2);
			draw(tri);
		}
	}
	
	/**
	 * Diffuse term is white scaled by the negated light-normal dot product, times the material
	 * diffuse; illum above 0 adds ambient and above 1 adds a specular power of the half-vector
	 * dot, with NaN mapped to 0 and the result clamped to 0..1.
	 */
	private Vector phongModel(Vector normal) {
		Vector v = new Vector(Vector.WHITE);

		v.scaleLimit(-Vector.dot(light, normal));
		v = Vector.multiply(v, material.diffuse);
		if (material.illum > 0) v.translate(material.ambient);

		if (material.illum > 1) {
			float s0 = (float)Math.pow(-Vector.dot(halfway, normal), material.shininess);
			s0 = Float.isNaN(s0) ? 0.0f : s0;
			s0 = (s0 < 0) ? 0 : (s0 > 1) ? 1 : s0;

			v.translate(Vector.multiply(material.specular, s0));
		}

		v.saturate();
		return v;
	}
	
	/** Scanline rasterization: splits a triangle into spans along its longest edge. **/
	
	private void draw(Polygon tri) {
		// The edge with the largest dv.y covers the triangle's full height; each other edge pairs
		// with it for one half.
		float maxLength = 0.0f;
		int longEdge = 0;

		for (int i = 0; i < 3; i++) {
			float length = tri.edges[i].dv.y;
			if (length > maxLength) {
				maxLength = length;
				longEdge = i;
			}
		}

		final int shortA = (longEdge + 1) % 3;
		final int shortB = (longEdge + 2) % 3;

		drawSpans(tri.edges[longEdge], tri.edges[shortA]);
		drawSpans(tri.edges[longEdge], tri.edges[shortB]);
	}
	
	private void drawSpans(Edge a, Edge b) {
		// Flat edges are skipped, which also avoids dividing by zero below.
		if (a.dv.y == 0 || b.dv.y == 0) return;

		// Rows start at the first whole row after the edge start: v0.y=2.3 gives y0=3 and py=0.7.
		int y0 = (int)(b.v0.y + 1);
		int y1 = (int)(b.v1.y + 1);

		if (y1 < 0 || y0 >= buffer.height) return;

		float py = y0 - b.v0.y;
		float aidy = 1 / a.dv.y;
		float bidy = 1 / b.dv.y;
		// How far edge b starts below edge a, used to advance a's x, z and colour to b's first
		// row.
		float dab = b.v0.y - a.v0.y;

		float dax = a.dv.x * aidy;
		float daz = a.dv.z * aidy;

		float dbx = b.dv.x * bidy;
		float dbz = b.dv.z * bidy;

		float ax = (a.v0.x) + dax * dab;
		float az = (a.v0.z) + daz * dab;

		float bx = b.v0.x;
		float bz = b.v0.z;

		// Clipping at the top moves the start to row 0, so y0=-5 adds 5 to py.
		if (y0 < 0) {
			py -= y0;
			y0 = 0;
		}

		ax += dax * py;
		az += daz * py;
		bx += dbx * py;
		bz += dbz * py;
		
		Vector dac;
		Vector ac;
		Vector dbc;
		Vector bc;

		if (this.lightEnabled) {
			dac = Vector.multiply(a.dc, aidy);
			ac = Vector.add(a.c0, Vector.multiply(dac, dab));
	
			dbc = Vector.multiply(b.dc, bidy);
			bc = new Vector(b.c0);
	
			ac.translate(Vector.multiply(dac, py));
			bc.translate(Vector.multiply(dbc, py));
		} else {
			dac = dbc = null;
			ac = bc = Vector.WHITE;
		}
		
		Vector diz = new Vector(0.0f, 0.0f, 0.0f);
		Vector iz = diz;
		if (this.textureEnabled) {
			float ptx, pty;
			// The texture start follows whichever edge is left on the first row, and diz steps it
			// along that edge per row.
			if (ax < bx) {
				ptx = ax - a.v0.x;
				pty = py + dab;
				
				diz = Vector.multiply(gradient.dizx, dax);
				diz.translate(gradient.dizy);
			} else {
				ptx = bx - a.v0.x;
				pty = py + dab;
				
				diz = Vector.multiply(gradient.dizx, dbx);
				diz.translate(gradient.dizy);
			}

			iz = Vector.multiply(gradient.dizx, ptx);
			iz.translate(Vector.multiply(gradient.dizy, pty));
			iz.translate(gradient.iz[a.top]);
		}

		for (int y = y0; y < y1 && y < buffer.height; y++) {
			Span span = new Span(ax, az, ac, bx, bz, bc);
			drawSpan(span, y, iz);
			
			ax += dax;
			az += daz;

			bx += dbx;
			bz += dbz;

			if (this.lightEnabled) {
				ac.translate(dac);
				bc.translate(dbc);
			}
			if (this.textureEnabled)
				iz.translate(diz);
		}
	}

	/**
	 * Spans with zero width or lying fully off either side are skipped; a negative start is
	 * clipped to 0 and px advances z, colour and texture terms to match.
	 */
	private void drawSpan(Span s, int y, Vector siz) {
		
		if (s.dx != 0 && s.x1 >= 0 && s.x0 < buffer.width) {
			
			float idx = 1 / s.dx;
			float dz = s.dz * idx;
	
			float z = s.z0;
			
			Vector iz = new Vector(siz);
	
			if (s.x0 < 0) {
				s.px -= s.x0;
				s.x0 = 0;
			}
	
			z += s.px * dz;
			
			Vector dc, c;
			if (this.lightEnabled) {
				dc = Vector.multiply(s.dc, idx);
				c = new Vector(s.c0);
				c.translate(Vector.multiply(dc, s.px));
			} else dc = c = null;
			
			if (this.textureEnabled) iz.translate(Vector.multiply(gradient.dizx, s.px));
	
			int color;
			for (int x = s.x0; x < s.x1 && x < buffer.width; x++) {
				color = 0xFFFFFFFF;
				if (this.lightEnabled) {
					if (this.shadingMode == GOURAUD)
						color = c.toColor();
					else {
						Vector n = new Vector(c);
						n.normalize();
	
						n = phongModel(n);
						color = n.toColor();
					}
				}
				if (this.textureEnabled && this.texWidth != 0) {
					// Texture coordinates are iz.y and iz.z divided by iz.x, clamped to the
					// texture; a ratio of 0.5 with width 64 gives u=32.
					float uiz = 1 / iz.x;
					int u = (int)(iz.y * uiz * this.texWidth);
					int v = (int)(iz.z * uiz * this.texHeight);
					u = u < 0 ? 0 : u >= this.texWidth ? this.texWidth-1 : u;
					v = v < 0 ? 0 : v >= this.texHeight ? this.texHeight-1 : v;
					
					color = multiplyColor(color, this.texture[v*this.texWidth+u]);
					iz.translate(gradient.dizx);
				}
				
				// multiplyColor returns 0 when either alpha is 0, so those pixels leave the buffer
				// unchanged.
				if (color != 0)
					buffer.setRGB(x, y, color, z);

				z += dz;
				if (this.lightEnabled) c.translate(dc);
			}
		}
	}
	
	/**
	 * Multiplies channels scaled to 0..255, so 200 and 128 give 200*128/255 = 100; the result is
	 * opaque.
	 */
	private int multiplyColor(int a, int b) {
		int aa = (a >> 24) & 0xFF, ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
		int ba = (b >> 24) & 0xFF, br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
		
		if (aa > 0 && ba > 0) {
			final int cr = ar * br / 255;
			final int cg = ag * bg / 255;
			final int cb = ab * bb / 255;
			
			return 0xFF000000 + (cr << 16) + (cg << 8) + (cb);
		}
		
		return 0;
	}
}
